/*
 * Builds the grouped data for a two-level list of configurations keyed by country. getData fills
 * the shared AppSettings.profiles cache if needed and decrypts each profile token into a
 * ConfigModel. It then picks the first config seen for each country as the group header and maps
 * each header to the configs whose country matches. The methods are static and keep no state of
 * their own, and groupByCountry flattens configs back into one list ordered by a given list of
 * headers.
 */
package app.model;

import android.content.Context;

import app.settings.AppSettings;
import app.prinera.AesUtil;

import storage.ProfileStore;

import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ExpandableListModel {



    /**
     * Exact, case-sensitive match on country; a stored model with a null country throws here
     * because equals is called on it.
     */
    private static boolean checkCountryExists(ArrayList<ConfigModel> countries,String country){
        for(ConfigModel model:countries){
            if(model.getCountry().equals(country)){
                return true;
            }
        }
        return false;
    }

    /**
     * Returns a new list, in input order, of items whose country equals key ignoring case; a null
     * key throws, and an empty input gives an empty list.
     */
    public static ArrayList<ConfigModel> filterByCountry(String key, List<ConfigModel> configModelList) {
        ArrayList<ConfigModel> filteredList = new ArrayList<>();
        for (ConfigModel item : configModelList) {
            if (key.equalsIgnoreCase(item.getCountry())) {
                filteredList.add(item);
            }
        }
        return filteredList;
    }

    public static HashMap<ConfigModel, List<ConfigModel>> getData(Context context){
        HashMap<ConfigModel, List<ConfigModel>> userData = new HashMap<ConfigModel, List<ConfigModel>>();

        List<ConfigModel> configs = new ArrayList<>();

        ProfileStore profileStore = new ProfileStore(context);

        // The store is read again when the shared cache is null or empty; since the cache starts
        // as an empty list, an empty store is read on every call.
        if (AppSettings.profiles == null) {
            AppSettings.profiles = profileStore.getAllProfiles();
        }
        if (AppSettings.profiles.size() == 0) {
            AppSettings.profiles = profileStore.getAllProfiles();
        }


        for(int i=0;i<AppSettings.profiles.size();i++){
            ConfigModel model = new ConfigModel();
            try {
                // The stored token is decrypted with the native key; a profile whose token fails
                // to decrypt is skipped entirely, so it appears under no country.
                model.setConfig(AesUtil.decrypt(AppSettings.profiles.get(i).getToken(), AppSettings.getNativeNative()));


                model.setName(AppSettings.profiles.get(i).getName());
                model.setType(AppSettings.profiles.get(i).getType());
                model.setCountry(AppSettings.profiles.get(i).getCountry());
                model.setRemark(AppSettings.profiles.get(i).getRemark());
                configs.add(model);
            } catch (GeneralSecurityException ignored) {
            }
        }



        // Group headers are the first config seen for each distinct country, compared
        // case-sensitively, so header choice follows profile order.
        ArrayList<ConfigModel> countries = new ArrayList<>();

        for (int i = 0; i < configs.size(); i++) {
            if(!checkCountryExists(countries,configs.get(i).getCountry())){
                countries.add(configs.get(i));
            }
        }

        for(int i=0;i<countries.size();i++){
            // Members are matched ignoring case, unlike the header check: configs with countries
            // "DE" and "de" yield two headers, and each header maps to both configs.
            userData.put(countries.get(i),filterByCountry(countries.get(i).country,configs));
        }
        return userData;
    }

    /**
     * For each key in order, appends every data item with the same country, so output is grouped
     * by key order; a repeated key country repeats its items, e.g. keys [A, A] over two A items
     * gives four entries.
     */
    public static List<ConfigModel> groupByCountry(List<ConfigModel> keys,List<ConfigModel> data) {
        List<ConfigModel> configs = new ArrayList<>();
        for (int i=0;i<keys.size();i++){
            for (int y=0;y<data.size();y++){
                if(keys.get(i).getCountry().equals(data.get(y).getCountry())){
                    configs.add(data.get(y));
                }
            }
        }
        return configs;
    }
}
