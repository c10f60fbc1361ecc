/*
 * Holds a name and an avatar URL, either of which may be null, in final fields. equals and
 * hashCode compare both fields null-safely, and ContactAdapter.replaceItem relies on this to skip
 * unchanged rows.
 */
package com.lanmetia.main.thumbnails.contact;

public class ContactItem {
    public final String avatarUrl;
    public final String name;

    /**
     * With no avatar URL, ContactAdapter hides the avatar view for this item.
     */
    public ContactItem(String name) {
        this(name, null);
    }

    public ContactItem(String name, String avatarUrl) {
        this.avatarUrl = avatarUrl;
        this.name = name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ContactItem that = (ContactItem) o;

        if (avatarUrl != null ? !avatarUrl.equals(that.avatarUrl) : that.avatarUrl != null)
            return false;
        return !(name != null ? !name.equals(that.name) : that.name != null);

    }

    @Override
    public int hashCode() {
        int result = avatarUrl != null ? avatarUrl.hashCode() : 0;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        return result;
    }
}
