/*
 * Plain holder, not a RecyclerView one, that keeps a comment row's view with its avatar and text
 * children found once by id.
 */
package com.lanmetia.main.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmetia.main.R;

public class CommentViewHolder {
    public final View itemView;
    public final ImageView avatar;
    public final TextView text;

    public CommentViewHolder(View view) {
        itemView = view;
        avatar = (ImageView) view.findViewById(R.id.comment_user_avatar);
        text =(TextView) view.findViewById(R.id.text);
    }
}
