/*
 * Holds one blocked sender address and its nullable Long id. The single constructor takes both
 * values, and the setters can change them afterwards.
 */
package com.syrano.homebridge.database;

/**
 * A blocked sender address.
 */
public class BlackList {

    private Long id;
    private String address;

    public BlackList(Long id, String address) {
        this.id = id;
        this.address = address;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

}
