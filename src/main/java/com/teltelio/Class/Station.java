/*
 * Holds one charging station with its ports, reviews and images, in a form the app can fill with
 * defaults or build from a station-details response. The no-argument constructor gives every field
 * a non-null value, while the response constructor copies fields from nested response objects and
 * turns ports and reviews into the nested Port and RatingAndReviews types. StationShort copies a
 * subset of these fields, and the slider adapter displays the Image entries.
 */
package com.teltelio.Class;

import com.teltelio.API.RatingsAndReview;
import com.teltelio.API.StationDetailsResponse;

import java.util.ArrayList;

public class Station {
    public int stationId;
    public String referNo;
    public String stationName;
    public String stationAddress;
    public String stationImage;
    public String latitude;
    public String longitude;
    public String distance;
    public String operatedBy;
    public String ownedBy;
    public Double rating;
    public String stationType;
    public String stationMode;
    public String stationStatus;
    public String capacity;
    public String chagerType;
    public String ada; // ada = wheelchair accessible
    public Double transactionFee;
    public Boolean reservation;
    public Double reservationFee;
    public Boolean favourite;
    public Boolean notify;
    public String reservationId;
    public String reservationIdTag;
    public String reservationEndTime;
    public int reservedPortId;
    public String reservedPortName;
    public String currencySymbol;
    public String currencyCode;
    public String level; //dc or ac
    public String accessibilityTime;
    public String parkingType;
    public Double parkingPrice;
    public String parkingPriceNotes;
    public String note;

    public int portQuantity;

    public ArrayList<Image> images;
    public ArrayList<Port> ports;
    public ArrayList<RatingAndReviews> ratingAndReviews;

    /**
     * Every reference field gets a non-null value here, and the three lists start empty, so
     * callers can read any field without a null check.
     */
    public Station(){
        stationId = 0;
        referNo = "";
        stationName = "";
        stationAddress = "";
        stationImage = "";
        latitude = "";
        longitude = "";
        distance = "";
        operatedBy = "";
        ownedBy = "";
        rating = 0.0;
        stationType = "";
        stationMode = "";
        stationStatus = "";
        capacity = "";
        chagerType = "";
        ada = "";
        transactionFee = 0.0;
        reservation = false;
        reservationFee = 0.0;
        favourite = false;
        notify = false;
        reservationId = "";
        reservationIdTag = "";
        reservationEndTime = "";
        reservedPortId = 0;
        reservedPortName = "";
        currencySymbol = "";
        currencyCode = "";
        level = "";
        accessibilityTime = "";
        parkingType = "";
        parkingPrice = 0.0;
        parkingPriceNotes = "";
        note = "";
        portQuantity = 0;
        images = new ArrayList<>();
        ports = new ArrayList<>();
        ratingAndReviews = new ArrayList<>();
    }

    /**
     * The coordinates, site, notes, station provision, ports and reviews objects are read without
     * null checks, so a missing one throws a NullPointerException. Fields not assigned here keep
     * Java defaults: stationImage, distance, reservationId, reservationIdTag, reservationEndTime
     * and reservedPortName stay null and reservedPortId stays 0.
     */
    public Station(StationDetailsResponse.Data apiObj){
        stationId = apiObj.getStationId();
        referNo = apiObj.getReferNo();
        stationName = apiObj.getStationName();
        stationAddress = apiObj.getAddress();
        latitude = apiObj.getCoordinates().getLatitude();
        longitude = apiObj.getCoordinates().getLongitude();
        currencySymbol = apiObj.getSite().getCurrencySymbol();
        currencyCode = apiObj.getSite().getCurrencyCode();
        level = apiObj.getLevel();
        portQuantity = apiObj.getPortQuantity();
        operatedBy = apiObj.getOperatedBy();
        ownedBy = apiObj.getOwnedBy();
        rating = apiObj.getRating();
        // A missing station type becomes "json" and a missing charger type becomes an empty
        // string; other strings are copied even when null.
        stationType = (apiObj.getStationType() == null) ? "json" : apiObj.getStationType();
        stationMode = apiObj.getStationMode();
        stationStatus = apiObj.getStationStatus();
        capacity = apiObj.getCapacity();
        chagerType = (apiObj.getChagerType() == null) ? "" : apiObj.getChagerType();
        ada = apiObj.getAda();
        transactionFee = apiObj.getTransactionFee();
        reservation = apiObj.getReservation();
        reservationFee = apiObj.getReservationFee();
        favourite = apiObj.getFavourite();
        notify = apiObj.getNotify();
        parkingType = apiObj.getSite().getParkingType();
        parkingPrice = apiObj.getSite().getParkingPrice();
        parkingPriceNotes = apiObj.getSite().getParkingPriceNotes();
        note = apiObj.getNotes().getText();
        // accessibilityTime stays null unless a start time exists. Start "08:00" with end "20:00"
        // gives "08:00 - 20:00", and start only gives "08:00". With an end but no start the end is
        // not used, because the field is still null. An empty start with end "20:00" gives
        // "20:00".
        if (apiObj.getStationProvision().getStartTime() != null) {
            accessibilityTime = apiObj.getStationProvision().getStartTime();
        }
        if (apiObj.getStationProvision().getEndTime() != null) {
            if (accessibilityTime != null) {
                if (accessibilityTime.length() == 0){
                    accessibilityTime = apiObj.getStationProvision().getEndTime();
                }else {
                    accessibilityTime = accessibilityTime + " - " + apiObj.getStationProvision().getEndTime();
                }
            }
        }

        // Each response port becomes a Port. A null display name becomes "J1772", and the
        // active-transaction and reservation fields keep their defaults.
        ports = new ArrayList<>();
        for (int i = 0; i <  apiObj.getPorts().size(); i++) {
            Port port = new Port();
            port.id = apiObj.getPorts().get(i).getId();
            port.connectorType = apiObj.getPorts().get(i).getConnector().getName();
            port.connectorName = (apiObj.getPorts().get(i).getConnector().getDisplayName() == null) ? "J1772" : apiObj.getPorts().get(i).getConnector().getDisplayName();
            port.portPrice = apiObj.getPorts().get(i).getPortPrice();
            port.portPriceUnit = apiObj.getPorts().get(i).getPortPriceUnit();
            port.status = apiObj.getPorts().get(i).getStatus().getStatus();

            ports.add(port);
        }

        ratingAndReviews = new ArrayList<>();
        // Each review is copied field by field, with getFullName stored as userName and getDate as
        // addedDate.
        for (int i = 0; i <  apiObj.getRatingsAndReview().size(); i++) {
            RatingAndReviews review = new RatingAndReviews();
            review.id = apiObj.getRatingsAndReview().get(i).getId();
            review.userId = apiObj.getRatingsAndReview().get(i).getUserId();
            review.userName = apiObj.getRatingsAndReview().get(i).getFullName();
            review.addedDate = apiObj.getRatingsAndReview().get(i).getDate();
            review.rating = apiObj.getRatingsAndReview().get(i).getRating();
            review.comment = apiObj.getRatingsAndReview().get(i).getReview();

            ratingAndReviews.add(review);
        }
        // The response gives no images here, so this list always starts empty and must be filled
        // by the caller.
        images = new ArrayList<>();
     }

    /**
     * Static, so a Port can be created without a Station instance, as the loop above does.
     */
    static public class Port {
        public int id = 0;
        public String connectorType = "";
        public String connectorName = "";
        public Double portPrice = 0.0;
        public String portPriceUnit = "";
        public String status = "";
        public String activeTransactionStatus = "";
        public Boolean activeTransactionFlag = false;
        public String reservationId = "";
    }

    static public class RatingAndReviews {
        public int id = 0;
        public int userId = 0;
        public String userName = "";
        public String addedDate = "";
        public int rating = 0;
        public String comment = "";
    }

    /**
     * The empty-string default is not null, so the slider adapter loads it as a url instead of the
     * bundled picture.
     */
    static public class Image {
        public String url = "";
    }
}
