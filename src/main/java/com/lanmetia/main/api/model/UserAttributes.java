/*
 * Parses an object that maps six user attribute names to string arrays into six lists, one per
 * name. fromJson reads "country", "full_name", "gender", "password", "email" and "birth_year" the
 * same way and sets every list, so after parsing none is null. A missing or non-array key leaves
 * its list empty. Only the names, passwords and emails have getters.
 */
package com.lanmetia.main.api.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserAttributes implements Serializable {

    private ArrayList fullNames;
    private ArrayList passwords;
    private ArrayList emails;
    private ArrayList genders;
    private ArrayList countries;
    private ArrayList birthYears;

    public void setCountries(ArrayList countries) {
        this.countries = countries;
    }

    public ArrayList getFullNames() {
        return fullNames;
    }

    public void setFullNames(ArrayList fullNames) {
        this.fullNames = fullNames;
    }

    public void setGenders(ArrayList genders) {
        this.genders = genders;
    }

    public ArrayList getPasswords() {
        return passwords;
    }

    public void setPasswords(ArrayList passwords) {
        this.passwords = passwords;
    }

    public ArrayList getEmails() {
        return emails;
    }

    public void setEmails(ArrayList emails) {
        this.emails = emails;
    }

    public void setBirthYears(ArrayList birthYears) {
        this.birthYears = birthYears;
    }

    public static UserAttributes fromJson(JSONObject object) throws JSONException {
        UserAttributes attributes = new UserAttributes();

        ArrayList countries = new ArrayList();
        // optJSONArray returns null both for an absent key and for a value that is not an array,
        // such as a plain string, and either case skips the loop.
        JSONArray jsonCountries = object.optJSONArray("country");
        if (jsonCountries != null) {
            for (int i=0;i<jsonCountries.length();i++) {
                countries.add(jsonCountries.getString(i));
            }
        }

        ArrayList fullNames = new ArrayList();
        JSONArray jsonFullNames = object.optJSONArray("full_name");
        if (jsonFullNames != null) {
            for (int i=0;i<jsonFullNames.length();i++) {
                fullNames.add(jsonFullNames.getString(i));
            }
        }

        ArrayList genders = new ArrayList();
        JSONArray jsonGenders = object.optJSONArray("gender");
        if (jsonGenders != null) {
            for (int i=0;i<jsonGenders.length();i++) {
                genders.add(jsonGenders.getString(i));
            }
        }

        ArrayList passwords = new ArrayList();
        JSONArray jsonPasswords = object.optJSONArray("password");
        if (jsonPasswords != null) {
            for (int i=0;i<jsonPasswords.length();i++) {
                passwords.add(jsonPasswords.getString(i));
            }
        }

        ArrayList emails = new ArrayList();
        JSONArray jsonEmails = object.optJSONArray("email");
        if (jsonEmails != null) {
            for (int i=0;i<jsonEmails.length();i++) {
                emails.add(jsonEmails.getString(i));
            }
        }

        ArrayList birthYears = new ArrayList();
        JSONArray jsonBirthYears = object.optJSONArray("birth_year");
        if (jsonBirthYears != null) {
            for (int i=0;i<jsonBirthYears.length();i++) {
                // Birth years are kept as strings here, like the entries of the other five lists.
                birthYears.add(jsonBirthYears.getString(i));
            }
        }

        // The lists are assigned only after all six arrays have been read, so a JSONException from
        // any entry propagates and no UserAttributes is returned.
        attributes.setCountries(countries);
        attributes.setFullNames(fullNames);
        attributes.setGenders(genders);
        attributes.setPasswords(passwords);
        attributes.setEmails(emails);
        attributes.setBirthYears(birthYears);

        return attributes;
    }
}
