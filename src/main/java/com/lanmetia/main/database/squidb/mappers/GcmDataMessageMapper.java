/*
 * Moves data between a GcmDataMessageModel row and a UserInfo object, one column per property in
 * each direction.
 */
package com.lanmetia.main.database.squidb.mappers;

import android.support.annotation.Nullable;

import com.lanmetia.main.database.squidb.models.GcmDataMessageModel;
import com.lanmetia.main.model.UserInfo;

/**
 * Mapper for {@link GcmDataMessageModel} to {@link UserInfo}.
 */
public class GcmDataMessageMapper extends BaseMapper {

    public GcmDataMessageMapper() {
    }

    @Nullable
    public UserInfo toGcmDataMessage(GcmDataMessageModel entry) {
        UserInfo userInfo = null;

        if (entry != null && entry.getId() != null) {
            userInfo = new UserInfo();
            userInfo.setUserId(entry.getNotificationUuid());
            userInfo.setEmail(entry.getType());
            userInfo.setFirstName(entry.getUuid());
            userInfo.setPhone(entry.getMessage());
            userInfo.setLastName(entry.getUrl());
            userInfo.setBio(entry.getTicker());
            userInfo.setWebsite(entry.getAvatarUrl());
        }
        return userInfo;
    }

    public void applyToModel(UserInfo userInfo, GcmDataMessageModel model) {
        // H() is called on the model before any setter, as in every mapper's applyToModel.
        model.H();
        model.setNotificationUuid(userInfo.getUserId());
        model.setType(userInfo.getEmail());
        model.setUuid(userInfo.getFirstName());
        model.setMessage(userInfo.getPhone());
        model.setUrl(userInfo.getLastName());
        model.setTicker(userInfo.getBio());
        model.setAvatarUrl(userInfo.getWebsite());
    }
}
