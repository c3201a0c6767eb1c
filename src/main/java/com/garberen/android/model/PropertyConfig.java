/*
 * Maps one property's settings JSON into configuration fields: identity fields from the top level,
 * text and toggles from the nested app_config object, building tiles built with Gson, and pick
 * lists built by hand. Nullable top-level keys are guarded with isNull, so a missing or JSON-null
 * value becomes Java null, while most app_config strings fall back to empty strings. app_config
 * itself is mandatory, and without it construction throws JSONException.
 */
package com.garberen.android.model;

import com.google.gson.reflect.TypeToken;
import com.garberen.android.util.GsonFactory;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PropertyConfig {

    private final String name;
    private final String accountId;
    private final String id;
    private final String emergencyMaintenancePhone;
    private final int numericId;
    private final String authorizedEntrantsTerms;
    private final String maintenancePermissionText;
    private final String maintenanceSubheaderText;
    private final String paymentsPortalUrl;
    private final String lyftShareCode;
    private final String petsHeader;
    private final String petsAcknowledgement;
    private final boolean selfServeCheckOut;
    private final String  selfServeAcknowledgementText;
    private final String petsTermsUrl;
    private final boolean serviceAnimalEnabled;
    private final boolean maintenanceHidePermissionToggle;
    private final String airbnbUrl;
    private final List<BuildingTile> buildingTiles;
    private final BuildingTile faqTile;
    private final List<PickList> pickLists;


    /**
     * Beyond JSON types nothing is validated. Missing optional text defaults to an empty string
     * and missing booleans default to false.
     */
    public PropertyConfig(JSONObject object) throws JSONException {

        // With a default of "", name is never null when the key is absent.
        name = object.optString("name", "");
        // isNull covers both a missing key and JSON null and maps both to null, whereas plain
        // optString would give an empty string for a missing key.
        if (!object.isNull("account_id"))
            accountId = object.optString("account_id");
        else
            accountId = null;
        if (!object.isNull("id"))
            id = object.optString("id");
        else
            id = null;
        if (!object.isNull("emergency_maintenance_phone"))
            emergencyMaintenancePhone = object.optString("emergency_maintenance_phone");
        else
            emergencyMaintenancePhone = null;

        // getJSONObject throws JSONException when app_config is missing or is not an object, so no
        // PropertyConfig is built.
        JSONObject appConfig = object.getJSONObject("app_config");

        // The id key is read a second time, now as a number. optInt gives 0 when it is missing or
        // not numeric, and id 42 or "42" gives 42.
        numericId = object.optInt("id");

        authorizedEntrantsTerms = appConfig.optString("authorized_entrants_terms_and_conditions");

        maintenancePermissionText = appConfig.optString("maintenance_permission_text");
        maintenanceSubheaderText = appConfig.optString("maintenance_subheader_text");

        paymentsPortalUrl = appConfig.optString("payments_portal_url");

        lyftShareCode = appConfig.optString("lyft_share_code");

        petsHeader = appConfig.optString("pets_header");
        petsAcknowledgement = appConfig.optString("pets_acknowledgement");

        // The booleans default to false when their keys are missing from app_config.
        selfServeCheckOut = appConfig.optBoolean("resident_self_serve_package_check_out", false);
        selfServeAcknowledgementText = appConfig.optString("resident_self_serve_package_acknowledgement_text");

        // Read from the top-level object, not app_config, with null as the fallback, so an absent
        // key gives null rather than an empty string.
        petsTermsUrl = object.optString("pets_terms_and_conditions_url", null);
        serviceAnimalEnabled = appConfig.optBoolean("pets_enable_service_animal_option", false);

        maintenanceHidePermissionToggle = appConfig.optBoolean("maintenance_mr_hide_permission_toggle", false);

        // getString is reached only after isNull is false, so a missing key cannot make it throw
        // here.
        if (object.isNull("airbnb_url"))
            airbnbUrl = null;
        else
            airbnbUrl = object.getString("airbnb_url");


        // One TypeToken serves both the tile list and the FAQ tile.
        Type tileType = new TypeToken<BuildingTile>(){}.getType();

        buildingTiles = new ArrayList<>();
        JSONArray tilesArray = object.optJSONArray("building_tiles");
        if (tilesArray != null) {
            // Each element must be an object, because getJSONObject throws otherwise and aborts
            // construction.
            for (int i = 0; i < tilesArray.length(); i++) {
                JSONObject tileObject = tilesArray.getJSONObject(i);
                BuildingTile tile = GsonFactory.getGson().fromJson(tileObject.toString(), tileType);
                buildingTiles.add(tile);
            }
        }

        // A missing FAQ tile leaves the field null, unlike the tile list, which is empty when
        // absent.
        JSONObject faqTileObject = object.optJSONObject("faq_tile");
        if (faqTileObject != null)
            faqTile = GsonFactory.getGson().fromJson(faqTileObject.toString(), tileType);
        else
            faqTile = null;


        // Pick lists are built by PickList's own JSON constructor, not by Gson.
        pickLists = new ArrayList<>();
        JSONArray listsArray = object.optJSONArray("pick_lists");
        if (listsArray != null) {
            for (int i = 0; i < listsArray.length(); i++) {
                JSONObject pickListObject = listsArray.getJSONObject(i);
                pickLists.add(new PickList(pickListObject));
            }
        }

    }


    public String getAccountId() {
        return accountId;
    }

    public String getAirbnbUrl() {
        return airbnbUrl;
    }

    public String getAuthorizedEntrantsTerms() {
        return authorizedEntrantsTerms;
    }

    public String getId() {
        return id;
    }

    public List<BuildingTile> getBuildingTiles() {
        return buildingTiles;
    }

    public BuildingTile getFaqTile() {
        return faqTile;
    }

    public int getNumericId() {
        return numericId;
    }

    public String getLyftShareCode() {
        return lyftShareCode;
    }

    public boolean isMaintenanceHidePermissionToggle() {
        return maintenanceHidePermissionToggle;
    }

    public String getEmergencyMaintenancePhone() {
        return emergencyMaintenancePhone;
    }

    public String getMaintenancePermissionText() {
        return maintenancePermissionText;
    }

    public String getMaintenanceSubheaderText() {
        return maintenanceSubheaderText;
    }

    public String getName() {
        return name;
    }

    public String getPaymentsPortalUrl() {
        return paymentsPortalUrl;
    }

    public String getPetsAcknowledgement() {
        return petsAcknowledgement;
    }

    public boolean isServiceAnimalEnabled() {
        return serviceAnimalEnabled;
    }

    public String getPetsHeader() {
        return petsHeader;
    }

    public String getPetsTermsUrl() {
        return petsTermsUrl;
    }

    public List<PickList> getPickLists() {
        return pickLists;
    }

    public String getSelfServeAcknowledgementText() {
        return selfServeAcknowledgementText;
    }

    public boolean isSelfServeCheckOut() {
        return selfServeCheckOut;
    }

    /**
     * True when at least one pick list was parsed. The list is never null because the constructor
     * always allocates it.
     */
    public boolean hasPickLists() {
        return !pickLists.isEmpty();
    }
}
