/*
 * A serializable holder of a user's id, first and last name, email, phone, bio and website, with
 * plain getters and setters.
 */
package com.lanmetia.main.model;

import android.support.annotation.NonNull;

import java.io.Serializable;

public class UserInfo implements Serializable
{
    private String userId;
    private String firstName;
    private String lastName;
    private String email;
    private String phone;
    private String bio;
    private String website;

    public String getUserId()
    {
        return userId;
    }

    public void setUserId(String userId)
    {
        this.userId = userId;
    }

    /**
     * NonNull is only an annotation for tooling; nothing checks it, and every field stays null
     * until its setter runs.
     */
    @NonNull
    public String getFirstName()
    {
        return firstName;
    }

    public void setFirstName(@NonNull String firstName)
    {
        this.firstName = firstName;
    }

    @NonNull
    public String getLastName()
    {
        return lastName;
    }

    public void setLastName(@NonNull String lastName)
    {
        this.lastName = lastName;
    }

    @NonNull
    public String getEmail()
    {
        return email;
    }

    public void setEmail(@NonNull String email)
    {
        this.email = email;
    }

    @NonNull
    public String getPhone()
    {
        return phone;
    }

    public void setPhone(@NonNull String phone)
    {
        this.phone = phone;
    }

    /**
     * Bio and website carry no annotation and may be null.
     */
    public String getBio()
    {
        return bio;
    }

    public void setBio(String bio)
    {
        this.bio = bio;
    }

    public String getWebsite()
    {
        return website;
    }

    public void setWebsite(String website)
    {
        this.website = website;
    }
}
