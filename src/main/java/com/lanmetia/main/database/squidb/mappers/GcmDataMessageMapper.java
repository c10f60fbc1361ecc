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
            userInfo.setId(entry.getId());
            userInfo.setType(entry.getType());
            userInfo.setTitle(entry.getTitle());
            userInfo.setBody(entry.getBody());
            userInfo.setAction(entry.getAction());
            userInfo.setTargetId(entry.getTargetId());
            userInfo.setPayload(entry.getPayload());
        }
        return userInfo;
    }

    public void applyToModel(UserInfo userInfo, GcmDataMessageModel model) {
        // H() runs before any field is set. Both userInfo and model must be non-null.
        model.H();
        model.setId(userInfo.getId());
        model.setType(userInfo.getType());
        model.setTitle(userInfo.getTitle());
        model.setBody(userInfo.getBody());
        model.setAction(userInfo.getAction());
        model.setTargetId(userInfo.getTargetId());
        model.setPayload(userInfo.getPayload());
    }
}
