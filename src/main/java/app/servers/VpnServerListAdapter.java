package app.servers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.model.ConfigModel;
import app.settings.VpnSettings;
import app.prinera.ConnectingDialog;
import app.prinera.ConnectionState;

import resources.Drawables;
import resources.Ids;
import resources.Layouts;
import resources.Strings;

import ui.TextViewStyler;

import java.util.HashMap;
import java.util.List;

/**
 * Two-level list: groups holds ConfigModel rows, and childrenByGroup maps each group object to a
 * List of ConfigModel children. Every group must have an entry, or getChild and getChildrenCount
 * throw NullPointerException on the missing list.
 */
public class VpnServerListAdapter extends BaseExpandableListAdapter {
    private Activity activity;
    private List groups;
    private HashMap childrenByGroup;

    ConnectionState helper;

    private int expandIconRes = Drawables.expandIcon;
    private int collapseIconRes = Drawables.collapseIcon;

    private int selectedGroup = -1;

    public VpnServerListAdapter(Activity activity, List groups, HashMap childrenByGroup) {
        this.activity = activity;
        this.groups = groups;
        this.childrenByGroup = childrenByGroup;

        helper = new ConnectionState();
    }

    @Override
    public ConfigModel getChild(int groupPosition, int childPosititon) {
        return (ConfigModel) ((List) this.childrenByGroup.get(this.groups.get(groupPosition))).get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are just positions, so they shift when the lists change; hasStableIds returns false
        // to match.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        String name = getChild(groupPosition, childPosition).getName();
        final String country = getChild(groupPosition, childPosition).getCountry();
        final String config  = getChild(groupPosition, childPosition).getConfig();

        // Recycled rows arrive with state from an earlier child, so everything below is set on
        // every call, including the unchecked case.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(Layouts.childItem, null);
        }

        final RadioButton v_r_b = (RadioButton) convertView.findViewById(Ids.childRadio);

        final TextView txtChild = (TextView) convertView.findViewById(Ids.childName);
        TextViewStyler.style(this.activity,txtChild);
        txtChild.setText(name);
        TextViewStyler.style(this.activity,txtChild);

        // The checked row is the one whose name equals the stored set_main_vpn_name; with nothing
        // stored, the default "xx" is compared instead. Matching is by name, so children sharing a
        // name are all checked.
        final SharedPreferences prefSelectedVpnConf = activity.getSharedPreferences("my_app_vpn_conf", Context.MODE_PRIVATE);

        if((prefSelectedVpnConf.getString("set_main_vpn_name", "xx")).equals((name)))
            v_r_b.setChecked(true);
        else
            v_r_b.setChecked(false);


        ((View) convertView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final ConnectingDialog dialog =
                        new ConnectingDialog(activity, activity.getString(Strings.connectingMessage), false);
                // Not cancelable; only onConnected dismisses it.
                dialog.setCancelable(false);
                dialog.show();

                connectInBackground(name, new ConnectCallback() {
                    @Override
                    public void onConnected(String configData) {
                        dialog.dismiss();

                        // Persists the choice: the name and the model's config go to
                        // my_app_vpn_conf, and the country goes to VpnSettings. apply writes
                        // asynchronously.
                        VpnSettings.putBoolean(VpnSettings.SettingKey.network_stop, false);

                        SharedPreferences settings = activity.getSharedPreferences("my_app_vpn_conf", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putString("set_main_vpn_name", name);

                        VpnSettings.putString(VpnSettings.SettingKey.country_name, country);
                        editor.putString("config_main_vpn_name", config);

                        editor.apply();

                        // config_main carries the matching key string from the server list, while
                        // config_main_vpn_name stores the model's own config. The name is sent
                        // both as vpn_name and as name_org.
                        Intent data = new Intent();
                        data.putExtra("vpn_name", name);
                        data.putExtra("config_main", configData);
                        data.putExtra("name_org", name);
                        activity.setResult(Activity.RESULT_OK, data);
                        activity.finish();
                    }
                });
            }
        });



        /** Set Country Flag **/
        setCountryFlag(country, (ImageView) convertView.findViewById(Ids.childFlag));

        int childCount = getChildrenCount(groupPosition);

        RelativeLayout v1 = convertView.findViewById(Ids.rowLayout);
        // The last child in a group gets a separate background; with 3 children, position 2 uses
        // childBackgroundLast.
        v1.setBackgroundResource((childPosition == childCount-1) ? Drawables.childBackgroundLast : Drawables.childBackground);

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return ((List) this.childrenByGroup.get(this.groups.get(groupPosition))).size();
    }

    @Override
    public ConfigModel getGroup(int groupPosition) {
        return (ConfigModel) this.groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, final ViewGroup parent) {
        final String country = getGroup(groupPosition).getCountry();
        final String name = getGroup(groupPosition).getName();
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(Layouts.groupItem, null);
        }

        final TextView textView = (TextView) convertView.findViewById(Ids.groupName);
        TextViewStyler.style(this.activity,textView);

        final ImageView indicator = (ImageView) convertView.findViewById(Ids.groupIndicator);
        final RelativeLayout v = convertView.findViewById(Ids.rowLayout);

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // parent must be the ExpandableListView, or this cast throws.
                ExpandableListView eLV = (ExpandableListView) parent;

                // isExpanded is the state captured when this row was last bound, not read at click
                // time.
                if(isExpanded) {

                   v.setBackgroundResource(Drawables.groupBackgroundCollapsed);
                   eLV.collapseGroup(groupPosition);
                   indicator.setImageResource(collapseIconRes);
                   selectedGroup = groupPosition;

                   if(groupPosition != selectedGroup)
                        textView.setText(name);
                   else
                       textView.setText(country);

                }else {
                    v.setBackgroundResource(Drawables.groupBackgroundExpanded);
                    eLV.expandGroup(groupPosition);
                    indicator.setImageResource(expandIconRes);
                    textView.setText(country);
                }
            }
        });

        // A freshly bound group row always shows the country; the click handler may change it
        // later.
        textView.setText(country);
        return convertView;
    }

    /**
     * Maps a country name, lowercased, to a flag drawable. Several spellings share a flag: czech
     * and czechia, the underscore and space forms, and uk. Any unknown name falls back to the
     * United States flag. counrtyType must not be null.
     */
    public void setCountryFlag(String counrtyType, ImageView imageView){

        int img;

        Log.i("getCountry", counrtyType);

        switch (counrtyType.toLowerCase()) {
            case "albania":        img = Drawables.flagAlbania;        break;
            case "armenia":        img = Drawables.flagArmenia;        break;
            case "argentina":      img = Drawables.flagArgentina;      break;
            case "azerbaijan":     img = Drawables.flagAzerbaijan;     break;
            case "belgium":        img = Drawables.flagBelgium;        break;
            case "brazil":         img = Drawables.flagBrazil;         break;
            case "belarus":        img = Drawables.flagBelarus;        break;
            case "canada":         img = Drawables.flagCanada;         break;
            case "china":          img = Drawables.flagChina;          break;
            case "colombia":       img = Drawables.flagColombia;       break;
            case "czech":          img = Drawables.flagCzechia;        break;
            case "czechia":        img = Drawables.flagCzechia;        break;
            case "denmark":        img = Drawables.flagDenmark;        break;
            case "egypt":          img = Drawables.flagEgypt;          break;
            case "spain":          img = Drawables.flagSpain;          break;
            case "finland":        img = Drawables.flagFinland;        break;
            case "france":         img = Drawables.flagFrance;         break;
            case "germany":        img = Drawables.flagGermany;        break;
            case "greece":         img = Drawables.flagGreece;         break;
            case "india":          img = Drawables.flagIndia;          break;
            case "indonesia":      img = Drawables.flagIndonesia;      break;
            case "ireland":        img = Drawables.flagIreland;        break;
            case "iceland":        img = Drawables.flagIceland;        break;
            case "italy":          img = Drawables.flagItaly;          break;
            case "japan":          img = Drawables.flagJapan;          break;
            case "kuwait":         img = Drawables.flagKuwait;         break;
            case "mali":           img = Drawables.flagMali;           break;
            case "mexico":         img = Drawables.flagMexico;         break;
            case "malaysia":       img = Drawables.flagMalaysia;       break;
            case "netherlands":    img = Drawables.flagNetherlands;    break;
            case "nepal":          img = Drawables.flagNepal;          break;
            case "new_zealand":    img = Drawables.flagNewZealand;     break;
            case "philippines":    img = Drawables.flagPhilippines;    break;
            case "pakistan":       img = Drawables.flagPakistan;       break;
            case "portugal":       img = Drawables.flagPortugal;       break;
            case "qatar":          img = Drawables.flagQatar;          break;
            case "romania":        img = Drawables.flagRomania;        break;
            case "russia":         img = Drawables.flagRussia;         break;
            case "sweden":         img = Drawables.flagSweden;         break;
            case "turkey":         img = Drawables.flagTurkey;         break;
            case "taiwan":         img = Drawables.flagTaiwan;         break;
            case "thailand":       img = Drawables.flagThailand;       break;
            case "tajikistan":     img = Drawables.flagTajikistan;     break;
            case "tanzania":       img = Drawables.flagTanzania;       break;
            case "united_states":  img = Drawables.flagUnitedStates;   break;
            case "united states":  img = Drawables.flagUnitedStates;   break;
            case "uk":             img = Drawables.flagUnitedKingdom;  break;
            case "ukraine":        img = Drawables.flagUkraine;        break;
            case "united_kingdom": img = Drawables.flagUnitedKingdom;  break;
            case "united kingdom": img = Drawables.flagUnitedKingdom;  break;
            case "uzbekistan":     img = Drawables.flagUzbekistan;     break;
            default:
                img = Drawables.flagUnitedStates;
                break;
        }

        imageView.setImageResource(img);
        // Padding is in pixels, 10 on each side, whatever the screen density.
        imageView.setAlpha(0.80f);
        imageView.setPadding(10,10,10,10);
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int arg0, int arg1) {
        return true;
    }

    private interface ConnectCallback {
        void onConnected(String config);
    }

    /**
     * Each call starts a new thread; nothing joins it or checks for one already running.
     */
    private void connectInBackground(final String name, final ConnectCallback callback) {
        new Thread(() -> runForConfigName(name, callback)).start();
    }

    /**
     * Calls onConnected with the first server key whose loaded config name equals name. A null or
     * empty list, no match, or any exception ends without calling it.
     */
    private static void runForConfigName(String name, ConnectCallback callback) {


        try{

            List servers = com.v2ray.ang.util.c_2.a_5.b();

            if(servers == null || servers.isEmpty())
                return;

            for (Object key : servers) {

                // Matching is exact and case-sensitive on the loaded config's name.
                if(com.v2ray.ang.util.c_2.a_5.a(key.toString()).getName_config().equals(name)) {
                    callback.onConnected(key.toString());
                    return;
                }

            }

        }catch (Exception ex){}


    }
}
