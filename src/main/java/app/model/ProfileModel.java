package app.model;

/**
 * A profile as the profile server sends it: the token is its config, encrypted, and the flags
 * tell on which networks (Wi-Fi, Irancell, MCI) it is meant to be used.
 */
public class ProfileModel {
    private final String name;
    private final String type;
    private final String country;
    private final String remark;
    /**
     * The token is stored and handed on exactly as received; AesUtil.decrypt turns it into the
     * config.
     */
    private final String token;
    private final boolean wifi;
    private final boolean irancell;
    private final boolean mci;

    /**
     * All fields are final and set once here. The parameter order matches the ProfileStore columns
     * and the server's JSON keys.
     */
    public ProfileModel(String name, String type, String country, String remark, String token,
                        boolean wifi, boolean irancell, boolean mci) {
        this.name = name;
        this.type = type;
        this.country = country;
        this.remark = remark;
        this.token = token;
        this.wifi = wifi;
        this.irancell = irancell;
        this.mci = mci;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getCountry() {
        return country;
    }

    public String getRemark() {
        return remark;
    }

    public String getToken() {
        return token;
    }

    public boolean isWifi() {
        return wifi;
    }

    public boolean isIrancell() {
        return irancell;
    }

    public boolean isMci() {
        return mci;
    }
}
