/*
 * Plain mutable holder for one country entry: a short name, a display name, a flag image URL and
 * the list of servers under it. Values are set and read through getters and setters with no
 * checks.
 */
package app.model;

import java.util.List;

public class CountryModel{

    private String briefName;
    private String flagUrl;
    private String name;
    private List<ServerModel> servers;

    public String getBriefName() {
        return briefName;
    }

    public String getFlagUrl() {
        return flagUrl;
    }

    public String getName() {
        return name;
    }

    public List<ServerModel> getServers() {
        return servers;
    }

    public void setBriefName(String briefName) {
        this.briefName = briefName;
    }

    public void setFlagUrl(String flagUrl) {
        this.flagUrl = flagUrl;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setServers(List<ServerModel> servers) {
        this.servers = servers;
    }
}
