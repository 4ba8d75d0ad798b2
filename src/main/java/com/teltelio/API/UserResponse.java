/*
 * Maps a reply describing one user: a status, a message and a User under "data". User holds an id,
 * first name, email, token and enabled flag, plus nested Role, Profile, Address, Account and
 * AdditionalInfo objects that mirror the JSON nesting. Gson fills fields by serialized name, and
 * every type offers getters only. Boxed Boolean and Double fields read as null when their keys are
 * missing, while int ids read as 0.
 */
package com.teltelio.API;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserResponse {

    @SerializedName("status")
    @Expose
    private int status;
    @SerializedName("message")
    @Expose
    private String message;
    /**
     * Keyed "data" but typed User, so getData() returns the user itself.
     */
    @SerializedName("data")
    @Expose
    private User data;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public User getData() {
        return data;
    }

    /**
     * Each nested object is null when its key is missing, so chained calls such as
     * getAccount().getId() need a null check first.
     */
    public static class User {

        @SerializedName("userId")
        @Expose
        private int userId;
        @SerializedName("firstName")
        @Expose
        private String firstName;
        /**
         * Kept as the string from the reply; no format is checked here.
         */
        @SerializedName("email")
        @Expose
        private String email;
        /**
         * The token string is passed through unchanged; nothing here checks or decodes it.
         */
        @SerializedName("token")
        @Expose
        private String token;
        /**
         * Boxed Boolean, so an absent "enabled" yields null rather than false.
         */
        @SerializedName("enabled")
        @Expose
        private Boolean enabled;
        /**
         * Role is an object, so the JSON reads {"role":{"name":"..."}} and the name is reached
         * with getRole().getName().
         */
        @SerializedName("role")
        @Expose
        private Role role;
        @SerializedName("profile")
        @Expose
        private Profile profile;
        /**
         * Has the same fields as a shipping address item plus countryCode and phone, but it is a
         * separate class, so the two types are not interchangeable.
         */
        @SerializedName("address")
        @Expose
        private Address address;
        @SerializedName("account")
        @Expose
        private Account account;
        @SerializedName("additionalInfo")
        @Expose
        private AdditionalInfo additionalInfo;

        public int getUserId() {
            return userId;
        }

        public String getFirstName() {
            return firstName;
        }

        public String getEmail() {
            return email;
        }

        public String getToken() {
            return token;
        }

        public Boolean getEnabled() {
            return enabled;
        }

        public Role getRole() {
            return role;
        }

        public Profile getProfile() {
            return profile;
        }

        public Address getAddress() {
            return address;
        }

        public Account getAccount() {
            return account;
        }

        public AdditionalInfo getAdditionalInfo() {
            return additionalInfo;
        }

        public static class Role {

            @SerializedName("name")
            @Expose
            private String name;

            public String getName() {
                return name;
            }
        }

        /**
         * Profile status and language are plain strings; no set of allowed values is checked here.
         */
        public static class Profile {

            @SerializedName("status")
            @Expose
            private String status;
            @SerializedName("language")
            @Expose
            private String language;

            public String getStatus() {
                return status;
            }

            public String getLanguage() {
                return language;
            }
        }

        public static class Address {

            /**
             * A primitive, so an absent "addressId" reads as 0.
             */
            @SerializedName("addressId")
            @Expose
            private int addressId;
            @SerializedName("addressLine1")
            @Expose
            private String addressLine1;
            @SerializedName("district")
            @Expose
            private String district;
            @SerializedName("city")
            @Expose
            private String city;
            @SerializedName("state")
            @Expose
            private String state;
            @SerializedName("country")
            @Expose
            private String country;
            @SerializedName("zipCode")
            @Expose
            private String zipCode;
            @SerializedName("countryCode")
            @Expose
            private String countryCode;
            @SerializedName("phone")
            @Expose
            private String phone;

            public int getAddressId() {
                return addressId;
            }

            public String getAddressLine1() {
                return addressLine1;
            }

            public String getDistrict() {
                return district;
            }

            public String getCity() {
                return city;
            }

            public String getState() {
                return state;
            }

            public String getCountry() {
                return country;
            }

            public String getZipCode() {
                return zipCode;
            }

            public String getCountryCode() {
                return countryCode;
            }

            public String getPhone() {
                return phone;
            }
        }

        /**
         * Account pairs an int id with a boxed balance and a boxed blacklist flag; both boxed
         * values are null when absent.
         */
        public static class Account {

            @SerializedName("id")
            @Expose
            private int id;
            /**
             * Unboxing a null balance into a double throws NullPointerException, so check it
             * first.
             */
            @SerializedName("accountBalance")
            @Expose
            private Double accountBalance;
            @SerializedName("blackList")
            @Expose
            private Boolean blackList;

            public int getId() {
                return id;
            }

            public Double getAccountBalance() {
                return accountBalance;
            }

            public Boolean getBlackList() {
                return blackList;
            }
        }

        /**
         * Holds billing and tax details; any absent key leaves its string or boxed field null.
         */
        public static class AdditionalInfo {

            @SerializedName("cardType")
            @Expose
            private String cardType;
            /**
             * The card number arrives as a string and is returned exactly as received.
             */
            @SerializedName("cardNumber")
            @Expose
            private String cardNumber;
            @SerializedName("invoiceEmail")
            @Expose
            private String invoiceEmail;
            @SerializedName("niseNumber")
            @Expose
            private String niseNumber;
            @SerializedName("distributionCompany")
            @Expose
            private String distributionCompany;
            /**
             * Boxed Boolean, so an absent value is null rather than false.
             */
            @SerializedName("requiredDigitalInvoice")
            @Expose
            private Boolean requiredDigitalInvoice;
            @SerializedName("maritalStatus")
            @Expose
            private String maritalStatus;
            @SerializedName("profession")
            @Expose
            private String profession;
            /**
             * Kept apart from the exoneration percentage and dates; nothing here ties them
             * together.
             */
            @SerializedName("taxExemption")
            @Expose
            private Boolean taxExemption;
            @SerializedName("taxId")
            @Expose
            private String taxId;
            /**
             * Boxed Double that is null when absent; its range is not checked here, so 150.0 is
             * accepted as readily as 15.0.
             */
            @SerializedName("exonerationPercentage")
            @Expose
            private Double exonerationPercentage;
            /**
             * Start and end dates stay unparsed strings, so comparing them needs parsing first.
             */
            @SerializedName("exonerationStartDate")
            @Expose
            private String exonerationStartDate;
            @SerializedName("exonerationEndDate")
            @Expose
            private String exonerationEndDate;

            public String getCardType() {
                return cardType;
            }

            public String getCardNumber() {
                return cardNumber;
            }

            public String getInvoiceEmail() {
                return invoiceEmail;
            }

            public String getNiseNumber() {
                return niseNumber;
            }

            public String getDistributionCompany() {
                return distributionCompany;
            }

            public Boolean getRequiredDigitalInvoice() {
                return requiredDigitalInvoice;
            }

            public String getMaritalStatus() {
                return maritalStatus;
            }

            public String getProfession() {
                return profession;
            }

            public Boolean getTaxExemption() {
                return taxExemption;
            }

            public String getTaxId() {
                return taxId;
            }

            public Double getExonerationPercentage() {
                return exonerationPercentage;
            }

            public String getExonerationStartDate() {
                return exonerationStartDate;
            }

            public String getExonerationEndDate() {
                return exonerationEndDate;
            }
        }
    }
}
