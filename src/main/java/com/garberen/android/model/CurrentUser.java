/*
 * Builds an in-memory snapshot of the signed-in resident from one JSON object. Profile fields are
 * read directly, nested arrays go to each model's own list parser, and card-style objects are
 * mapped with the shared Gson instance. Every list field is created empty before parsing, so a
 * missing array leaves an empty list, while an absent card object leaves its field null. After
 * construction only the avatar URL, notification preference and unread count change through
 * setters; any other change comes from mutating the returned lists, as removeMaintenanceReview
 * does.
 */
package com.garberen.android.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garberen.android.util.GsonFactory;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CurrentUser {
    private final List<PackageItem> packages;
    private final List<Guest> visitors;
    private final List<Visitor> visitorEntries;
    private final List<ServiceRequest> maintenanceRequests;
    private final List<ServiceRequest> maintenanceReviews;
    private final List<Reservation> reservations;
    private final List<RentableItem> rentables;
    private final List<Rsvp> rsvps;
    private final String id;
    private final String firstName;
    private final String lastName;
    private final String phone;
    private final String email;
    private final String unitNumber;
    private String avatarUrl;
    private String notificationPreference;
    private final String residencyStatus;
    private final String movedInAt;
    private final String oktaUserId;
    private int unreadMessageCount;
    private final String clickpayRedirectUrl;
    private final RentCardData rentCard;
    private final List<String> allowedAppFeatures;
    private final MoveInReport moveInReport;
    private final SurveyCardData surveyCard;
    private final LeaseRenewalOfferCardData leaseRenewalOffer;
    private final PreMoveInChecklistCardData preMoveInChecklist;

    /**
     * Keys read with getString, and allowed_app_features, are mandatory and throw JSONException
     * when missing. Optional keys fall back to an empty string or null, and any exception from a
     * nested parser propagates and aborts the whole user.
     */
    public CurrentUser(JSONObject object) throws ParseException, JSONException {

        // The lists are allocated first so that each one exists even when its array key is absent.
        this.packages = new ArrayList<>();
        this.maintenanceRequests = new ArrayList<>();
        this.maintenanceReviews = new ArrayList<>();
        this.visitors = new ArrayList<>();
        this.visitorEntries = new ArrayList<>();
        this.reservations = new ArrayList<>();
        this.rentables = new ArrayList<>();
        this.rsvps = new ArrayList<>();

        id = object.getString("id");
        firstName = object.getString("first_name");
        lastName = object.getString("last_name");
        phone = object.getString("phone");
        email = object.getString("email");
        unitNumber = object.getString("unit_number");
        avatarUrl = object.getString("avatar_url");
        notificationPreference = object.getString("notification_preference");
        this.residencyStatus = object.getString("residency_status");
        // optString gives an empty string, not null, when moved_in_at or okta_user_id is absent.
        this.movedInAt = object.optString("moved_in_at");
        this.oktaUserId = object.optString("okta_user_id");
        // isNull is true for both a missing key and JSON null, so either gives a count of 0. A
        // numeric value such as 3 is read as the text "3" and parsed to 3.
        String unreadMessageCountText = object.isNull("unread_message_count") ? "" : object.optString("unread_message_count");
        if (!unreadMessageCountText.isEmpty())
            unreadMessageCount = Integer.valueOf(unreadMessageCountText);
        else
            unreadMessageCount = 0;
        clickpayRedirectUrl = object.optString("clickpay_redirect_url");

        JSONArray packageArray = object.optJSONArray("packages");
        if (packageArray != null)
            packages.addAll(PackageItem.parseAll(packageArray));

        JSONArray maintenanceArray = object.optJSONArray("maintenance_requests");
        if (maintenanceArray != null)
            maintenanceRequests.addAll(ServiceRequest.parseList(maintenanceArray));

        // The same visitors array fills two lists: every entry becomes a Guest, while
        // parseAuthorizedList keeps only the entries flagged as authorized entrants, in sorted
        // order.
        JSONArray visitorsArray = object.optJSONArray("visitors");
        if (visitorsArray != null) {
            visitors.addAll(Guest.parseList(visitorsArray));
            visitorEntries.addAll(Visitor.parseAuthorizedList(visitorsArray));
        }

        JSONArray reservationsArray = object.optJSONArray("reservations");
        if (reservationsArray != null)
            reservations.addAll(Reservation.parse(reservationsArray));

        // Reviews use the same ServiceRequest parser as maintenance_requests but go into a
        // separate list, which removeMaintenanceReview later edits.
        JSONArray reviewsArray = object.optJSONArray("maintenance_reviews");
        if (reviewsArray != null)
            maintenanceReviews.addAll(ServiceRequest.parseList(reviewsArray));

        JSONArray rentablesArray = object.optJSONArray("user_rentables");
        if (rentablesArray != null)
            rentables.addAll(RentableItem.parseAll(rentablesArray));


        // From here on, card-style objects are mapped by Gson from their JSON text rather than
        // built by hand-written constructors.
        final Gson gson = GsonFactory.getGson();

        // The branch is chosen with isNull rather than by null-checking optJSONObject, so any
        // present non-null rent_card value is handed to Gson.
        if (!object.isNull("rent_card"))
            rentCard = gson.fromJson(object.optJSONObject("rent_card").toString(), RentCardData.class);
        else
            rentCard = null;


        // getJSONArray makes this key mandatory. The TypeToken tells Gson to build a List<String>,
        // which hasFeature later searches.
        allowedAppFeatures = gson.fromJson(object.getJSONArray("allowed_app_features").toString(),
        new TypeToken<List<String>>(){}.getType());

        JSONObject moveInReportJson = object.optJSONObject("move_in_report");
        if (moveInReportJson != null)
            moveInReport = gson.fromJson(moveInReportJson.toString(), MoveInReport.class);
        else
            moveInReport = null;

        JSONObject surveyCardJson = object.optJSONObject("survey_card");
        if (surveyCardJson != null)
            surveyCard = gson.fromJson(surveyCardJson.toString(), SurveyCardData.class);
        else
            surveyCard = null;

        JSONObject leaseRenewalOfferJson = object.optJSONObject("lease_renewal_offer");
        if (leaseRenewalOfferJson != null)
            leaseRenewalOffer = gson.fromJson(leaseRenewalOfferJson.toString(), LeaseRenewalOfferCardData.class);
        else
            leaseRenewalOffer = null;


        JSONArray rsvpsArray = object.optJSONArray("rsvps");
        if (rsvpsArray != null) {
            // An anonymous TypeToken subclass keeps the generic element type, so Gson builds Rsvp
            // objects rather than untyped maps.
            Type listType = new TypeToken<List<Rsvp>>(){}.getType();
            rsvps.addAll(gson.fromJson(rsvpsArray.toString(), listType));
        }


        JSONObject preMoveInChecklistJson = object.optJSONObject("pre_movein_checklist");
        if (preMoveInChecklistJson != null)
            preMoveInChecklist = gson.fromJson(preMoveInChecklistJson.toString(), PreMoveInChecklistCardData.class);
        else
            preMoveInChecklist = null;

    }

    /**
     * Getters return the live lists, not copies, so anything a caller does to them changes this
     * user's state.
     */
    public List<Guest> getVisitors() {
        return visitors;
    }

    /**
     * Uses an exact, case-sensitive equals match. For example, with features ["rent","packages"],
     * hasFeature("rent") is true and hasFeature("Rent") is false.
     */
    public boolean hasFeature(String featureName) {
        return allowedAppFeatures.contains(featureName);
    }

    /**
     * Removes the element by equals from the held list. Because getMaintenanceReviews returns that
     * same list, callers see the removal.
     */
    public void removeMaintenanceReview(ServiceRequest request) {
        maintenanceReviews.remove(request);
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setNotificationPreference(String notificationPreference) {
        this.notificationPreference = notificationPreference;
    }

    /**
     * Only updates the in-memory value; nothing here stores or sends the new count.
     */
    public void setUnreadMessageCount(int unreadMessageCount) {
        this.unreadMessageCount = unreadMessageCount;
    }

    public List<Visitor> getVisitorEntries() {
        return visitorEntries;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getClickpayRedirectUrl() {
        return clickpayRedirectUrl;
    }

    /**
     * Joins the two names with one space, so "Ana" and "Ruiz" give "Ana Ruiz".
     */
    public String getFullName() { return firstName + " " + lastName; }

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getId() {
        return id;
    }

    public String getLastName() {
        return lastName;
    }

    public LeaseRenewalOfferCardData getLeaseRenewalOffer() {
        return leaseRenewalOffer;
    }

    public List<ServiceRequest> getMaintenanceRequests() {
        return maintenanceRequests;
    }

    public List<ServiceRequest> getMaintenanceReviews() {
        return maintenanceReviews;
    }

    public MoveInReport getMoveInReport() {
        return moveInReport;
    }

    public String getMovedInAt() {
        return movedInAt;
    }

    public String getNotificationPreference() {
        return notificationPreference;
    }

    public String getOktaUserId() {
        return oktaUserId;
    }

    public List<PackageItem> getPackages() {
        return packages;
    }

    public String getPhone() {
        return phone;
    }

    public PreMoveInChecklistCardData getPreMoveInChecklist() {
        return preMoveInChecklist;
    }

    public RentCardData getRentCard() {
        return rentCard;
    }

    public List<Reservation> getReservations() {
        return reservations;
    }

    public String getResidencyStatus() {
        return residencyStatus;
    }

    public List<Rsvp> getRsvps() {
        return rsvps;
    }

    public SurveyCardData getSurveyCard() {
        return surveyCard;
    }

    public String getUnitNumber() {
        return unitNumber;
    }

    public int getUnreadMessageCount() {
        return unreadMessageCount;
    }

    public List<RentableItem> getRentables() {
        return rentables;
    }
}
