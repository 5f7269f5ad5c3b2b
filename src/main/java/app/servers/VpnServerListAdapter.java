/*
 * Feeds an ExpandableListView of VPN servers: groups is a list of ConfigModel rows, and
 * childrenByGroup maps each of those same group objects to its list of ConfigModel children. Group
 * rows show the country and expand or collapse on tap. Child rows show a server name, a flag and a
 * radio that is checked when the name matches the one saved under set_main_vpn_name. Tapping a
 * child shows a connecting dialog and looks up a matching stored server on a new thread; on
 * success it saves the choice and finishes the activity with the result.
 */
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

import app.R;
import app.model.ConfigModel;
import app.settings.VpnSettings;
import app.prinera.ConnectingDialog;
import app.prinera.ConnectionState;

import util.ToastUtil;

import java.util.HashMap;
import java.util.List;
import com.v2ray.ang.util.ServerStorage;

public class VpnServerListAdapter extends BaseExpandableListAdapter {
    private Activity activity;
    /**
     * Raw list of group ConfigModel objects; each element is also the key into childrenByGroup, so
     * it must be the same object, or one equal by equals and hashCode, as the key used when the
     * map was filled.
     */
    private List groups;
    /**
     * Maps a group object to a List of ConfigModel children; a group with no entry makes getChild
     * and getChildrenCount throw NullPointerException.
     */
    private HashMap childrenByGroup;

    ConnectionState helper;

    /**
     * Indicator image shown once a group is expanded; collapseIconRes is shown after a group is
     * collapsed.
     */
    private int expandIconRes = R.drawable.expand_icon;
    private int collapseIconRes = R.drawable.collapse_icon;

    /**
     * Starts at -1, meaning no group; only the collapse branch of a group row click writes it.
     */
    private int selectedGroup = -1;

    /**
     * Keeps references to the given list and map rather than copies, so changing them changes what
     * the adapter reports.
     */
    public VpnServerListAdapter(Activity activity, List groups, HashMap childrenByGroup) {
        this.activity = activity;
        this.groups = groups;
        this.childrenByGroup = childrenByGroup;

        helper = new ConnectionState();
    }

    @Override
    public ConfigModel getChild(int groupPosition, int childPosition) {
        // Looks up the group object by position, fetches its child list from the map, then indexes
        // into it; an out-of-range position throws IndexOutOfBoundsException from the list.
        return (ConfigModel) ((List) this.childrenByGroup.get(this.groups.get(groupPosition))).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are only positions, so children in different groups share ids; hasStableIds returns
        // false to match.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        // Each of the three getChild calls repeats the map lookup; the values are captured by the
        // click listener below.
        String name = getChild(groupPosition, childPosition).getName();
        final String country = getChild(groupPosition, childPosition).getCountry();
        final String config  = getChild(groupPosition, childPosition).getConfig();

        // A recycled row arrives as convertView; a new row is inflated with no parent, so
        // LayoutInflater ignores the layout parameters on the XML root.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(R.layout.child_item, null);
        }

        final RadioButton radioButton = convertView.findViewById(R.id.child_radio);

        final TextView txtChild = convertView.findViewById(R.id.child_name);
        ToastUtil.applyFont(this.activity,txtChild);
        txtChild.setText(name);
        ToastUtil.applyFont(this.activity,txtChild);

        // The saved name is the one stored by onConnected below, so the checked row follows the
        // last successful pick.
        final SharedPreferences prefSelectedVpnConf = activity.getSharedPreferences("my_app_vpn_conf", Context.MODE_PRIVATE);

        // Both branches are needed because rows are recycled: without the false branch, a reused
        // row would keep the check of the server it showed before. When nothing is saved the
        // default xx applies, so no row is checked unless a child is named exactly xx.
        if((prefSelectedVpnConf.getString("set_main_vpn_name", "xx")).equals((name)))
            radioButton.setChecked(true);
        else
            radioButton.setChecked(false);


        // The listener is replaced on every bind, so a recycled row never fires with the name of
        // the server it showed earlier.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final ConnectingDialog dialog =
                        new ConnectingDialog(activity, activity.getString(R.string.connecting_message), false);
                // Not cancelable; onConnected or onFailed dismisses it.
                dialog.setCancelable(false);
                dialog.show();

                // connectInBackground calls back on its own thread, so both callbacks below run on
                // that thread rather than on the one that built the dialog.
                connectInBackground(name, new ConnectCallback() {
                    @Override
                    public void onConnected(String configData) {
                        dialog.dismiss();

                        // Clears the network_stop flag before saving the new selection.
                        VpnSettings.putBoolean(VpnSettings.SettingKey.network_stop, false);

                        SharedPreferences settings = activity.getSharedPreferences("my_app_vpn_conf", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();
                        // Name and config go to the my_app_vpn_conf preferences, while the country
                        // is written through VpnSettings instead.
                        editor.putString("set_main_vpn_name", name);

                        VpnSettings.putString(VpnSettings.SettingKey.country_name, country);
                        editor.putString("config_main_vpn_name", config);

                        // apply writes to disk in the background and returns at once; the new
                        // values are visible to getString immediately.
                        editor.apply();

                        Intent data = new Intent();
                        // vpn_name and name_org both carry the child's name; config_main carries
                        // the storage key.
                        data.putExtra("vpn_name", name);
                        data.putExtra("config_main", configData);
                        data.putExtra("name_org", name);
                        activity.setResult(Activity.RESULT_OK, data);
                        // Finishing delivers this RESULT_OK intent to the caller, if the caller
                        // started this activity for a result.
                        activity.finish();
                    }

                    @Override
                    public void onFailed() {
                        // Only closes the dialog; the selection and preferences stay unchanged and
                        // no message is shown.
                        dialog.dismiss();
                    }
                });
            }
        });



        /** Set Country Flag **/
        setCountryFlag(country, convertView.findViewById(R.id.child_flag));

        int childCount = getChildrenCount(groupPosition);

        RelativeLayout rowLayout = convertView.findViewById(R.id.row_layout);
        // The last child in a group gets a separate background; with 3 children, position 2 uses
        // child_background_last.
        rowLayout.setBackgroundResource((childPosition == childCount-1) ? R.drawable.child_background_last : R.drawable.child_background);

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Uses the same lookup as getChild and counts the mapped list; a group mapped to an empty
        // list shows no children.
        return ((List) this.childrenByGroup.get(this.groups.get(groupPosition))).size();
    }

    @Override
    public ConfigModel getGroup(int groupPosition) {
        // Casts the raw element, so an element in groups that is not a ConfigModel throws
        // ClassCastException here.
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
        // Same recycle-or-inflate step as getChildView, using group_item.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.group_item, null);
        }

        final TextView textView = convertView.findViewById(R.id.group_name);
        ToastUtil.applyFont(this.activity,textView);

        final ImageView indicator = convertView.findViewById(R.id.group_indicator);
        final RelativeLayout rowLayout = convertView.findViewById(R.id.row_layout);

        // The handler sits on row_layout and is replaced on each bind, so isExpanded is the state
        // passed to the latest getGroupView call for this row.
        rowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // parent is taken to be the ExpandableListView this adapter is set on; any other
                // parent throws ClassCastException on the first tap.
                ExpandableListView listView = (ExpandableListView) parent;

                if(isExpanded) {

                   rowLayout.setBackgroundResource(R.drawable.group_background_collapsed);
                   listView.collapseGroup(groupPosition);
                   indicator.setImageResource(collapseIconRes);
                   selectedGroup = groupPosition;

                   if(groupPosition != selectedGroup)
                        textView.setText(name);
                   else
                       textView.setText(country);

                }else {
                    // Expanding sets the expanded background, expands the group, then swaps in the
                    // expand indicator and shows the country.
                    rowLayout.setBackgroundResource(R.drawable.group_background_expanded);
                    listView.expandGroup(groupPosition);
                    indicator.setImageResource(expandIconRes);
                    textView.setText(country);
                }
            }
        });

        // Every bind shows the country, so a group's name is never shown right after binding.
        textView.setText(country);
        return convertView;
    }

    /**
     * Maps a country name, lowercased, to a flag drawable. Several spellings share a flag: czech
     * and czechia, the underscore and space forms, and uk. Any unknown name falls back to the
     * United States flag. countryName must not be null.
     */
    public void setCountryFlag(String countryName, ImageView imageView){

        int img;

        Log.i("getCountry", countryName);

        // toLowerCase uses the default locale, so under a Turkish locale INDIA becomes ındia with
        // a dotless i and falls through to the default. Underscore and space forms are separate
        // cases: New Zealand lowercases to new zealand, which has no case and gets the United
        // States flag.
        switch (countryName.toLowerCase()) {
            case "albania":        img = R.drawable.flag_albania;        break;
            case "armenia":        img = R.drawable.flag_armenia;        break;
            case "argentina":      img = R.drawable.flag_argentina;      break;
            case "azerbaijan":     img = R.drawable.flag_azerbaijan;     break;
            case "belgium":        img = R.drawable.flag_belgium;        break;
            case "brazil":         img = R.drawable.flag_brazil;         break;
            case "belarus":        img = R.drawable.flag_belarus;        break;
            case "canada":         img = R.drawable.flag_canada;         break;
            case "china":          img = R.drawable.flag_china;          break;
            case "colombia":       img = R.drawable.flag_colombia;       break;
            case "czech":          img = R.drawable.flag_czechia;        break;
            case "czechia":        img = R.drawable.flag_czechia;        break;
            case "denmark":        img = R.drawable.flag_denmark;        break;
            case "egypt":          img = R.drawable.flag_egypt;          break;
            case "spain":          img = R.drawable.flag_spain;          break;
            case "finland":        img = R.drawable.flag_finland;        break;
            case "france":         img = R.drawable.flag_france;         break;
            case "germany":        img = R.drawable.flag_germany;        break;
            case "greece":         img = R.drawable.flag_greece;         break;
            case "india":          img = R.drawable.flag_india;          break;
            case "indonesia":      img = R.drawable.flag_indonesia;      break;
            case "ireland":        img = R.drawable.flag_ireland;        break;
            case "iceland":        img = R.drawable.flag_iceland;        break;
            case "italy":          img = R.drawable.flag_italy;          break;
            case "japan":          img = R.drawable.flag_japan;          break;
            case "kuwait":         img = R.drawable.flag_kuwait;         break;
            case "mali":           img = R.drawable.flag_mali;           break;
            case "mexico":         img = R.drawable.flag_mexico;         break;
            case "malaysia":       img = R.drawable.flag_malaysia;       break;
            case "netherlands":    img = R.drawable.flag_netherlands;    break;
            case "nepal":          img = R.drawable.flag_nepal;          break;
            case "new_zealand":    img = R.drawable.flag_new_zealand;     break;
            case "philippines":    img = R.drawable.flag_philippines;    break;
            case "pakistan":       img = R.drawable.flag_pakistan;       break;
            case "portugal":       img = R.drawable.flag_portugal;       break;
            case "qatar":          img = R.drawable.flag_qatar;          break;
            case "romania":        img = R.drawable.flag_romania;        break;
            case "russia":         img = R.drawable.flag_russia;         break;
            case "sweden":         img = R.drawable.flag_sweden;         break;
            case "turkey":         img = R.drawable.flag_turkey;         break;
            case "taiwan":         img = R.drawable.flag_taiwan;         break;
            case "thailand":       img = R.drawable.flag_thailand;       break;
            case "tajikistan":     img = R.drawable.flag_tajikistan;     break;
            case "tanzania":       img = R.drawable.flag_tanzania;       break;
            case "united_states":  img = R.drawable.flag_united_states;   break;
            case "united states":  img = R.drawable.flag_united_states;   break;
            case "uk":             img = R.drawable.flag_united_kingdom;  break;
            case "ukraine":        img = R.drawable.flag_ukraine;        break;
            case "united_kingdom": img = R.drawable.flag_united_kingdom;  break;
            case "united kingdom": img = R.drawable.flag_united_kingdom;  break;
            case "uzbekistan":     img = R.drawable.flag_uzbekistan;     break;
            default:
                img = R.drawable.flag_united_states;
                break;
        }

        // Alpha and padding are reapplied on every call; setPadding takes pixels, so 10 is not
        // scaled for screen density.
        imageView.setImageResource(img);
        imageView.setAlpha(0.80f);
        imageView.setPadding(10,10,10,10);
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, which shift when the lists change, so they are not stable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets the list view treat child rows as selectable.
        return true;
    }

    /**
     * onConnected receives the matching ServerStorage key; onFailed covers every other outcome.
     */
    private interface ConnectCallback {
        void onConnected(String config);
        void onFailed();
    }

    private void connectInBackground(final String name, final ConnectCallback callback) {
        // Starts a new thread for each tap; runForConfigName calls the callback on that thread.
        new Thread(() -> runForConfigName(name, callback)).start();
    }

    /**
     * Calls onConnected with the first server key whose loaded config name equals name. A null or
     * empty list, no match, or any exception calls onFailed.
     */
    private static void runForConfigName(String name, ConnectCallback callback) {


        try{

            List servers = ServerStorage.serverIds();

            if(servers == null || servers.isEmpty()) {
                callback.onFailed();
                return;
            }

            // Matches on name_config with case-sensitive equals; the first matching key wins, so
            // later servers with the same name are never chosen. If getServer returns null or its
            // name_config is null, the NullPointerException lands in the catch and ends as
            // onFailed.
            for (Object key : servers) {

                if(ServerStorage.getServer(key.toString()).getName_config().equals(name)) {
                    callback.onConnected(key.toString());
                    return;
                }

            }
            callback.onFailed();

        }catch (Exception ex){
            // The try also wraps callback.onConnected, so an exception thrown there leads to
            // onFailed after onConnected has already run partway, dismissing the dialog a second
            // time.
            callback.onFailed();
        }


    }
}
