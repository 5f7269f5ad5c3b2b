/*
 * Keeps the app's settings in one private shared-preferences file and falls back to a built-in map
 * of defaults for any key not yet stored. init must run first: it opens the file and creates the
 * one editor that all setters share. Each getter looks a key up by its enum constant's name and,
 * when it is absent, casts the same-named entry of defaults to the requested type. Each setter
 * writes through the shared editor and applies at once. Because stored values and defaults are
 * both keyed by SettingKey.name(), one enum constant ties a stored value to its fallback.
 */
package app.settings;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * Being abstract and having only static members, the class is used through its static methods and
 * is never instantiated.
 */
public abstract class VpnSettings {
    /**
     * Null until init runs. Any getter called before that throws a NullPointerException here.
     */
    private static SharedPreferences prefs;
    /**
     * A single editor is reused by every setter. Each setter applies right after its own put, so
     * no edits stay pending between calls.
     */
    private static SharedPreferences.Editor editor;
    // default values, keyed by SettingKey name
    public static Map defaults=new HashMap(){{
        // Each getter casts its key's entry to its own type. The entry must exist and hold the
        // matching boxed type: a missing Boolean or Integer unboxes null and throws, and a
        // mismatched type throws ClassCastException.
        put(SettingKey.ACTIVE_SELECT_MAGIC.name(),false);
        put(SettingKey.ACTIVE_MAIN_UPDATE.name(),true);

        put(SettingKey.ACTIVE_ADMOB.name(),false);
        put(SettingKey.SHOW_TELEGRAM_CHANNEL.name(),true);

        put(SettingKey.ADMOB_AFTER_CONNECT.name(),true);
        put(SettingKey.ADMOB_AFTER_CONNECT_FORCE.name(),false);
        put(SettingKey.ADMOB_AFTER_DISCONNECT.name(),true);
        put(SettingKey.SHOW_REWARD_AFTER_CONNECT.name(),true);
        put(SettingKey.ACTIVE_SU.name(),false);
        put(SettingKey.MMD_CHANGE_NAME_SERVER.name(),true);
        put(SettingKey.ACTIVE_LOCAL_UPDATE.name(),true);
        put(SettingKey.ACTIVE_FORCE_UPDATE.name(),true);
        put(SettingKey.DISCONNECT_FROM_NOTIFICATION.name(),true);
        put(SettingKey.ACTIVE_ADMOB_REWARD.name(),true);
        put(SettingKey.ACTIVE_ADMOB_NATIVE.name(),false);
        put(SettingKey.ACTIVE_ADMOB_INTERSTITIAL.name(),true);
        put(SettingKey.ACTIVE_TIMER_LOAD_ADMOB.name(),true);
        put(SettingKey.ACTIVE_TIME_ZONE.name(),true);
        put(SettingKey.ACTIVE_RATE.name(),true);
        put(SettingKey.ACTIVE_RATE_IN_OPEN.name(),false);
        put(SettingKey.ACTIVE_IN_APP_RATE.name(),false);
        // Plain counts stored as Integer, so they are read with getInt. For example,
        // getInt(NUMBER_STARS_TO_RATE) returns 4 until putInt stores another value.
        put(SettingKey.NUMBER_STARS_TO_RATE.name(),4);
        put(SettingKey.NUMBER_TO_RATE.name(),2);
        put(SettingKey.NUMBER_TO_RATE_OPEN.name(),2);
        put(SettingKey.NUMBER_TO_OPEN_APP_GET_SETTING.name(),0);
        put(SettingKey.NUMBER_TO_OPEN_APP_GET_PROFILE.name(),0);
        put(SettingKey.TIME_TO_CHECK_PING.name(),7);
        // This is evaluated as int arithmetic, 60*60*1000 = 3600000, which fits easily in an int.
        put(SettingKey.TIME_USER_USER_CONNECT.name(),60*60*1000);//1h
        put(SettingKey.TIME_TO_GIFT_REWARD_USER.name(),7200000);//2h
        put(SettingKey.SPLASH_TIME_OUT.name(),5000);//5s
        put(SettingKey.TIME_OF_EMPTY_ADMOB_TO_CONNECT.name(),20000);//20s
        put(SettingKey.DELAY_TIME_START_ADMOB.name(),1800000);//30 minutes
        put(SettingKey.DELAY_TIME_TO_SHOW_REWARD_AFTER_VIEW.name(),60000);//1 minutes
        // These three have no unit shown here, unlike the millisecond values above them. Whatever
        // reads them decides the unit.
        put(SettingKey.TIME_TO_WAITE_LOAD_ADMOB.name(),30);
        put(SettingKey.TIME_TO_WAITE_DISCONNECT.name(),20);
        put(SettingKey.TIME_TO_WAITE_LOAD_REWARD.name(),20);
        put(SettingKey.LATEST_VERSION_CODE.name(),1);
        put(SettingKey.NUMBER_TO_TRY_LOAD_AD.name(),1);
        put(SettingKey.NUMBER_TO_TRY_LOAD_AD_REWARD.name(),1);
        put(SettingKey.NUMBER_MINUTE_GIFT_TO_USER_AFTER_INTERSTITIAL.name(),20);
        put(SettingKey.NUMBER_MINUTE_GIFT_TO_USER_AFTER_REWARD.name(),15);

        // These values are plain strings that getString returns when nothing is stored. putString
        // replaces them for this install only, and the map is left unchanged.
        put(SettingKey.TOKEN_AD.name(),"ca-app-pub-3940256099942544~3347511714");
        put(SettingKey.TOKEN_NATIVE.name(),"ca-app-pub-3940256099942544/2247696110");
        put(SettingKey.TOKEN_INTERSTITIAL_CONNECT.name(),"ca-app-pub-3940256099942544/1033173712");
        put(SettingKey.TOKEN_INTERSTITIAL_DISCONNECT.name(),"ca-app-pub-3940256099942544/1033173712");
        put(SettingKey.TOKEN_REWARD_CONNECT.name(),"ca-app-pub-3940256099942544/5224354917");
        put(SettingKey.UPDATE_URL.name(),"https://google.com");
        put(SettingKey.PRIVACY_URL.name(),"https://google.com");
        // Paragraphs are separated by "\n\n". Because every part is a literal, the + joins are
        // folded into a single constant string at compile time.
        put(SettingKey.PRIVACY_TXT.name(),"When using this application, your goal is to connect to the internet while ensuring the protection of your personal data. Utilizing a Virtual Private Network (VPN) is an easy and effective way to establish a secure connection to the internet.\n" +
                "\n" +
                "A VPN allows you to send your data through a secure tunnel to other servers, which is highly beneficial in preventing personal data theft and safeguarding your privacy. With a VPN, your communications are encrypted, reducing the risk of unauthorized access to your information.\n" +
                "\n" +
                "Please note that we do not store or share any information transmitted through our application. Our aim is to respect your privacy and ensure your information is not used for any unlawful purposes.\n" +
                "\n" +
                "By using the application, you agree to our privacy policy.");
        put(SettingKey.ABOUT_URL.name(),"https://google.com");
        put(SettingKey.TELEGRAM_URL.name(),"https://google.com");
        put(SettingKey.SHARE_URL.name(),"https://play.google.com/store/apps/details?id=com.example.vpnapp");
        // These values are kept and returned exactly as written. This class does no decoding or
        // transformation of them.
        put(SettingKey.MMD_URL_REGISTER_USER.name(),"p5nlKr//vYO0ztbgpUw27TROUB3WC4ISt9d/pksYx6H9eNdB5UCfxtYmKfzjtn7C");
        put(SettingKey.MMD_URL_PROFILE.name(),"p5nlKr//vYO0ztbgpUw27QQuD4pJHsketyXfdQ2yhAB9r7XiArRFpEEXvV4U/ySG");
        put(SettingKey.MMD_API_KEY_M.name(),"b7PW02UxHmH7bqPZgHpMcPD33AY6v4OEWcAbl3LBKLupasUhzaMSNm/7L1NW2Oez");
        put(SettingKey.MMD_APP_API_KEY.name(),"mibC5JnONVPeSE0PgaPft87J0KSKO/R9faLLSuxBVdO3NqggRqKsY8oSn3QZ2JZ9");
        put(SettingKey.MMD_PK_NAME.name(),"8F2f+wNMlygq/DQUNUuqtkRnBRDIYW9XDAKsRVKhrPM=");
        put(SettingKey.MMD_V_NAME.name(),"Hbowz6OCy0WwRmWjglkyiA==");
        put(SettingKey.MMD_V_CODE.name(),"YWM2CuQFxzox/0BdLrbfzg==");
        put(SettingKey.MMD_SIGN_KEY.name(),"F2BSHmPyoMchRVk3gT5OxjdfUopU6mpVib7ATZ0mzoeQ+Akm5YdrWZtCdpoBYVNbYQ1NVFoWmEnC/Mvh1NI8dU+Dagy/kqdEIeRQJiIleO60lsALEEnk/LfLW8kjFbgpJ/vDb1LeUfE8RW4Y+wtnco2ZxO0RpaYEfXVqisHuGkOIDnP2NYU46htLAdED69aFnE7okV8B5BjDHGukQCuPZz96NR/ixi1+nbaKoW5ajnYjgJl3chVnd4OsbK7PiB73maZo0c7M69QGLDjRUEypawAlNY/jkoPTeXHE6z1AQBZbj8XZ2rhZU43Es6SAuANuQK+Wt7mUFyfnIgNeFUmgwMmapu/Q6NOmXkMyUI/HlufqMh4n1qtuAO7QH0dV5PmcJIK4NtUkX7IoJCKt8JseZRthNuh2W0+w9TR08g67lCIB1K7bkq7QNpdmlGVX6nBWd9hlK+/mJgOjgKZh50NtVFWotOne18Z5VklNGlHU3lDxSm+2dHZQyDO+GWi9R9gqH+I7UwSSn1luc0JajtIuPdULKxW5CveN+fxG1NNHTagp5me0UWvlTL24vwJoPY0IFTS/dta7q10BicpflkNe1KUdKI+11R/GNx6wXOQv98y/hPMTNnzxqXwN4iEPn1REn3mdAskFvNvM6MmD7CsumoOTcGhGTV/TgXNRmqM+QADRQOAt+c6KwCgwk0gp2ilOPAjjYy9Q+xkAmsnxYWFwCra7ch16tyKURosUs0+agYOlwcX5anq3QHVyFLPZj//WX+DAK4vXvXn1yPS2+ZWE57vDo++1bydcIuBa4OZrNmEbyI3OkBhflnGSF6l/eCLiatVWUEUxQ7J4tLPl8Up5d+QArKwGWi3oBmjSiCeNZn9LGN6996U5qWAvtVZA9WeE0Xm53RGy2IL81b81/dySPjCI2KUzxvn8Llw2kRkrYrDmHL7j5khM2g0zGI7TsxdP5bOHA6McxZZIydHKKkkqU+yTMPOsrw35njjul2YWe2jzgMvtWDHTdxl/ltrlx2bpV3OUhp7bkfVlrxul7gg5hG5AhEVjsLiJtXbvkIg1YY5v9+fBenIZLpnm7qDYWOnKlfnPuhxs8rCwC7IclLGHul75gzbdt3aUs4Fzc+rtVt6IFlE1+oo7JbD3+Nl++j5WtuaIDBoTqqmCxabCVVJwz4ah2+0cpXvLthqI7zIV/Wd9yT6aBMSM5TUIAf8dSl73Vd67PQWsgSjUxHBI8BcSqrOSt6sMQXeJaFLbD4uDcnop7JlI7v0RsVIQ6C05Cv7mVlKHepsQK/TP29+VZqqslXwteb7Q+ISq67Slj2EEcb/nAOoRTtdH2WQHCwN8ID2mJcUCTRYvgKqAA5NTWUluoTEYhnrQriDI4uiH9qOkODRWh8FfXtVaMjmbF9dBvs6+SZAxeAoufdEQ/Hrd/GG6tRMEFqxqrtFXtbDrsy4M+GwHWgjlHzf7+npFH/5CgJNl1O2lGj3cACjFGZtUKR+FbJKHfOJNz1nw+S7H2H5e5XWDgvzM6foGHfLXU0kC8kFzxne/f6xunkPyMHbr9yzUv+V82DD/ZP87/ORtHAZ1J3ZeQyLCfSKHR0giMI0v0QmGipr61oTDoBC3s4ULcLtF9rZLc1dxxH7aA0G+zpJxLpqTykmTynLTb0lXgTRuVpLdFKKObhnqSCJk5oCVZex6ez3yLj18H8J96qctde+Z9TWtqNLizp9QTJOzlrZD/B4uOSJXGFqS58ZXCb/WYmE43tW4WZphM4F88ePMY5IK+tz3oElIV527hBt9Nuq8kagg42I3skERUM8Nbs0dSqmwT5Y6NNVLsYDMl+SrnCm8PqjUvOynYWdhb0jRdrRIVwEKEMe0nKCp1vFngOsnFR/AwtJc77G7alU2MDhKgh2TIly5yRxyggBCaGKoS2l0Y+WsYrEL9PcQgRczvo2TvPXR5v4tHD9jHFMwVJYtxp38HJtvJnQilVmL0CVcvqNnd+crfH/Tidh43vIMGkWisfAOjGRVOaY1/pXqtpKD9RmNrxQNQ8EfoswEoqQLwo1BbNOPL5B/VSPm0papEc3kno2pJikbC+otIcuZAuapQecNZCh/bUxry7qKBgKnG+is50uYqLJ7hx1KBK94bJQCbxobtmVFQTbtfyo/1l4i79m4Nf1rJPp97VCmwi1rm6pLFKAtkoMNTH69kfz1lHh035WmIjKgWEcrLI7kISRrd7UfgxUANdeteczi6WW4oNqGl3wIw51uVuL+Od8xofdOlFnZmBWLfF4oUTrXLj7S6ri0mu0dMZVuiq7MwNHL51HSMKK4yfQAFzy6QCaWgTVHuEDbktLVpHrbk3IA3i7OHXa5EYCLYijHSnLDjgb6ZbMnPcQ3BBLTrLy8b2+3dvl8yhJ1jbpPg6YlQY3ncPKwtJnVEH05UGP/sUTqi33Bhmt36c75LcDHkFeMOu5QppduVPHn3z9qNrBghH0JQShwOij78iNogrGRFyYvTnj+gPBatz3kjYAPLZG4h6CggdcUjOAl6xtL8dzCJtcF5ciUjIzhKgtiFdSCiR0diX6+MkzDE5aYYri90P7zFD3RQ9WcdbYz6qCjrDmzkOZENcIxMmEiJgCGkeVryquHsbCVLLDqOgOhKM2iLs4Kgw9tv/qVppwzoUCXhMb4EkgHe7BzquNt9NtIgqFgy0J5M2w40FymZpHtv0A1co/pSxsVbJATfmUeV5JFLrgSawWg4JRuSLHZ9xdYT+NJcF6bOmQ9INYFX6vNjUTuHcMf/8nLFmzKTsQwN4plbW7pA+fSwwg64KJcEucCgMYe16WzmODAITU29pSxOUb6Yc1oAxYv/8rqcyA38A9FPJKY8x4gx5kIt9OjIdVpl2FJC8Ym58REmq2hyFA+feNvC09i8FPer4+5YunBD4BJ6zWGcUHC4/yh2fuTp4bJjMlO0GmmQpYnwCCnCgmoa6lbs7XX3h8qo426u1yo1sNCbyGksD+JXMiIaPA0bTl4IiCjhgs33uBQ4rBVBLSRjhlwIOXyl3dazAKj/QkgkYnl03yRgPhdxdj5Iof4BUTEz+tkaAw8vTuzaztOYm58VznbF5kWv7JAF+vWZ606CaMQkhj4gNOgO3sg3OtGM+PpUnF8t+RaEo00JvmPzLtdp4r1hkNkPAWaSFZXJLhi6iH3eKi0SC6R0DQIC1so1Fi3/fH3k0rA8C1x6qUcEQro7xijdqljirjOpDXqn4Bd8woNNfHdNVFdXgg57Uaaa32hrCh/BiXf5MDc24Fv91bTetY+lja+UhOD9yxMT5oLPFMRv8RzCMArxFpBrNbLnCrYsgkgvVH+UFFXlC3vV/603YCSaBjz9z8Dx3fTeFtCmYwEdJjqbBNKnEuDWNz4g/O/HSieHeB58ePFu4wQ0iPy2zFsz0/zMe98AuEkUwNdYa/5sbnmP4fMUUIf3F9Wz3NV1HpmwUUHHhbNFobm6FmohhQATcYRwY0vd+0RG7B8m6LcoOqB9R1VCrYMm1+ak8B+wr2/w4odsaUYUR8byGsfQhE/ApOYOcjxi1AA5TjW7vpQ2SinPc4Lg0boMPa3mLCp5Zirf5pUJa8PgAQHXB/gKzKq8zZbFVsYZ/MopGRiYihkl2E0tOoKmr7hwAfVHPGv8VjIHyRzirFt6wZEzcJwIPB2MDqwTXhNi7vFXOhGVxrFlavohduWShYq2stbjJ8y2Sq1bTg4MLDMfpEbxV2jHqVS3opi/kO21PiE4+STDrkO8HltHl/CIWs7n+S30kiTmM7wgf7hOFVndIn1IyAtTpqcj5rjMPPLSXuyiApy1QQZxJETMEmxNimRfhJvLg+gUt5fKzd0BpvpNUKhWUrq");

        // Constants whose names are lowercase are stored under those exact lowercase names, since
        // name() returns each constant as declared.
        put(SettingKey.number_of_video_reward.name(),3);
        put(SettingKey.number_of_video_interstitial.name(),3);


        put(SettingKey.complete_rate_by_user_open.name(),false);
        put(SettingKey.complete_rate_by_user2.name(),false);


        put(SettingKey.register_client.name(),false);
        put(SettingKey.force_change_language.name(),false);
        put(SettingKey.spendCoin.name(),false);
        put(SettingKey.network_stop.name(),false);
        put(SettingKey.do_not_accepted_privacy.name(),true);
        // The L suffix boxes these two defaults as Long rather than Integer, so their stored type
        // differs from the int durations above.
        put(SettingKey.timeInMillis.name(),60000L);
        put(SettingKey.remain_timer.name(),60000L);

        // These string defaults are returned by getString until a value is stored. For example,
        // getString(language_code) gives "en" on a fresh install.
        put(SettingKey.prefer_network.name(),"mci");
        put(SettingKey.language_code.name(),"en");
        put(SettingKey.country_name.name(),"united_states");
        put(SettingKey.network_config_applied.name(),"united_states");



    }};

    /**
     * Must be called, for example with the application context, before any get or put. Calling it
     * again just replaces both static fields.
     */
    public static void init(Context context) {
        // MODE_PRIVATE keeps the file readable and writable only by this app. Within one process,
        // the same name always returns the same cached SharedPreferences instance.
        prefs=context.getSharedPreferences("my_app_vpn_conf",Context.MODE_PRIVATE);
        editor=prefs.edit();

    }

    /**
     * Returns the stored value when the key exists, otherwise the default. For example,
     * ACTIVE_ADMOB gives false on a fresh install and true after putBoolean(ACTIVE_ADMOB, true).
     * SharedPreferences throws ClassCastException if the key was stored with a different type.
     */
    public static boolean getBoolean(SettingKey key){
        return prefs.getBoolean(key.name(),(boolean)defaults.get(key.name()));
    }
    /**
     * Reads the key the same way as getBoolean, but the default is unboxed from Integer. For
     * example, SPLASH_TIME_OUT yields 5000 until putInt overwrites it.
     */
    public static int getInt(SettingKey key){
        return prefs.getInt(key.name(),(int)defaults.get(key.name()));
    }
    /**
     * The default is only used when the key is absent. Passing null to putString removes the key,
     * so a later read returns the default again.
     */
    public static String getString(SettingKey key){
        return prefs.getString(key.name(),(String)defaults.get(key.name()));
    }
    /**
     * The new value replaces any earlier one under the same name, whatever the earlier value's
     * type was.
     */
    public static void putBoolean(SettingKey key,boolean value){
        editor.putBoolean(key.name(),value);
        // apply updates the in-memory copy at once, so the next getBoolean sees the new value. The
        // write to disk happens in the background and reports no success or failure.
        editor.apply();
    }
    /**
     * Stores as int. Keys whose defaults are Long still go through this int path if written here.
     */
    public static void putInt(SettingKey key,int value){
        editor.putInt(key.name(),value);
        editor.apply();
    }
    /**
     * apply here works as in putBoolean: the change is visible to getString at once and is written
     * to disk later.
     */
    public static void putString(SettingKey key,String value){
        editor.putString(key.name(),value);
        editor.apply();
    }
    /**
     * Only name() is used as a key, never ordinal(), so constants can be reordered freely.
     * Renaming a constant, however, leaves any value stored under the old name unread. Each
     * constant read through a getter needs a matching entry in defaults.
     */
    public enum SettingKey{
        ACTIVE_ADMOB,
        ADMOB_AFTER_CONNECT,
        ADMOB_AFTER_CONNECT_FORCE,
        ADMOB_AFTER_DISCONNECT,

        SHOW_REWARD_AFTER_CONNECT,
        ACTIVE_ADMOB_REWARD,
        ACTIVE_ADMOB_NATIVE,
        ACTIVE_ADMOB_INTERSTITIAL,
        ACTIVE_TIME_ZONE,
        DELAY_TIME_START_ADMOB,
        DELAY_TIME_TO_SHOW_REWARD_AFTER_VIEW,
        TIME_TO_WAITE_LOAD_ADMOB,
        TIME_TO_WAITE_DISCONNECT,
        TIME_TO_WAITE_LOAD_REWARD,
        ACTIVE_TIMER_LOAD_ADMOB,
        TOKEN_INTERSTITIAL_CONNECT,
        TOKEN_INTERSTITIAL_DISCONNECT,
        TOKEN_REWARD_CONNECT,
        TOKEN_AD,
        TOKEN_NATIVE,
        TIME_USER_USER_CONNECT,
        TIME_TO_CHECK_PING,

        TIME_TO_GIFT_REWARD_USER,
        SPLASH_TIME_OUT,
        NUMBER_TO_TRY_LOAD_AD,
        NUMBER_MINUTE_GIFT_TO_USER_AFTER_REWARD,
        NUMBER_MINUTE_GIFT_TO_USER_AFTER_INTERSTITIAL,
        NUMBER_TO_TRY_LOAD_AD_REWARD,
        ACTIVE_SU,
        MMD_CHANGE_NAME_SERVER,
        MMD_URL_REGISTER_USER,
        MMD_URL_PROFILE,
        MMD_API_KEY_M,
        MMD_APP_API_KEY,
        MMD_PK_NAME,
        MMD_SIGN_KEY,
        MMD_V_NAME,
        MMD_V_CODE,
        NUMBER_STARS_TO_RATE,
        ACTIVE_RATE,
        ACTIVE_RATE_IN_OPEN,
        ACTIVE_IN_APP_RATE,
        NUMBER_TO_RATE,
        NUMBER_TO_RATE_OPEN,
        NUMBER_TO_OPEN_APP_GET_SETTING,
        NUMBER_TO_OPEN_APP_GET_PROFILE,
        TIME_OF_EMPTY_ADMOB_TO_CONNECT,
        SHOW_TELEGRAM_CHANNEL,
        ACTIVE_MAIN_UPDATE,
        ACTIVE_LOCAL_UPDATE,
        ACTIVE_FORCE_UPDATE,
        DISCONNECT_FROM_NOTIFICATION,
        LATEST_VERSION_CODE,
        UPDATE_URL,
        SHARE_URL,
        TELEGRAM_URL,
        PRIVACY_URL,
        PRIVACY_TXT,
        ABOUT_URL,
        ACTIVE_SELECT_MAGIC,
        network_stop,
        network_config_applied,

        remain_timer,
        prefer_network,
        timeInMillis,
        country_name,

        spendCoin,
        force_change_language,
        register_client,
        do_not_accepted_privacy,
        language_code,
        complete_rate_by_user2,
        complete_rate_by_user_open,

        number_of_video_reward,
        number_of_video_interstitial,



    }
}
