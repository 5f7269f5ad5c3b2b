/*
 * Stand-in for V2Ray's server config (com.v2ray.ang.dto.ServerConfig): a stored server's name and
 * country, the two members the app reads.
 */
package com.v2ray.ang.dto;

public class ServerConfig {
    private final String name;
    private final String country;

    public ServerConfig(String name, String country) {
        this.name = name;
        this.country = country;
    }

    public String getName_config() {
        return name;
    }

    public String getCountry() {
        return country;
    }
}
