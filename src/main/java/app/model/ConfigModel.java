/*
 * A plain mutable holder: setters store each field as given, with no checks, and getters read it
 * back, so any field is null until it is set. It keeps Object's equals and hashCode, so as a
 * HashMap key, as in ExpandableListModel.getData, each instance is its own key.
 */
package app.model;

/**
 * One server of the list: its decrypted config and the profile's name, type, country and remark.
 */
public class ConfigModel {
    String config;
    String name;
    String type;
    String country;
    String remark;

    public String getConfig() {
        return config;
    }

    public void setConfig(String config) {
        this.config = config;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
