// Stand-in for the Monri Android SDK's CustomerParams (com.monri.android.model), written from the app's callers.
package com.monri.android.model;

/**
 * The buyer's details sent with a payment; each setter returns this for chaining.
 */
public class CustomerParams {
    private String fullName;
    private String address;
    private String city;
    private String zip;
    private String country;
    private String phone;
    private String email;

    public CustomerParams setFullName(String fullName) {
        this.fullName = fullName;
        return this;
    }

    public CustomerParams setAddress(String address) {
        this.address = address;
        return this;
    }

    public CustomerParams setCity(String city) {
        this.city = city;
        return this;
    }

    public CustomerParams setZip(String zip) {
        this.zip = zip;
        return this;
    }

    public CustomerParams setCountry(String country) {
        this.country = country;
        return this;
    }

    public CustomerParams setPhone(String phone) {
        this.phone = phone;
        return this;
    }

    public CustomerParams setEmail(String email) {
        this.email = email;
        return this;
    }
}
