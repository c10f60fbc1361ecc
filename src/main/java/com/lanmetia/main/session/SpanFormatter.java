/*
 * Builds styled, partly clickable text for comment labels, tagged-user captions, notices, activity
 * notifications and legal and support lines. Each builder appends plain strings to a
 * SpannableStringBuilder and then sets spans over ranges measured from string lengths, usually the
 * current length minus the piece just appended, so each append must come before the spans that
 * cover it. Clicks on names and highlights go back to a listener supplied by the caller.
 * Timestamps are relative to now, and their spaces become non-breaking through the two helpers at
 * the end.
 */
package com.lanmetia.main.session;

import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;

import com.lanmetia.main.NarrativeApplication;
import com.lanmetia.main.R;
import com.lanmetia.main.api.model.Comment;
import com.lanmetia.main.api.model.Highlight;
import com.lanmetia.main.api.model.User;
import com.lanmetia.main.model.ActivityEvent;
import com.lanmetia.main.model.TimelineEntry;
import com.lanmetia.main.preferences.PreferenceStore;
import com.lanmetia.main.recyclerview.notifications.NotificationAdapter;
import com.lanmetia.main.view.ClickPreventableTextView;
import com.lanmetia.main.view.NoUnderlineClickableSpan;
import com.lanmetia.main.view.TimelineEntryView;

public class SpanFormatter {

    /**
     * Colors are read once, when the class is first loaded, from the application instance's
     * resources, so that instance must already exist before any SpanFormatter method runs.
     */
    private static final int greyBrightColor = NarrativeApplication.getInstance().getResources().getColor(R.color.narrative_grey_brightest);
    private static final int darkTextColor = NarrativeApplication.getInstance().getResources().getColor(R.color.text_dark);
    private static final int redColor = NarrativeApplication.getInstance().getResources().getColor(R.color.story_red_two);

    // Bold text
    private static final StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
    /**
     * Shrinks text to 80% of the surrounding size; only the comment timestamp uses it.
     */
    private static final RelativeSizeSpan smallSizeSpan = new RelativeSizeSpan(.8f);

    /**
     * Shared span instances, set as they are by buildAuthorLabel, buildAuthorWithTime,
     * buildTaggedNotice and the timestamp in buildNotificationText; every other red or grey range
     * gets a new ForegroundColorSpan.
     */
    private static final ForegroundColorSpan greySpan = new ForegroundColorSpan(greyBrightColor);
    private static final ForegroundColorSpan darkSpan = new ForegroundColorSpan(darkTextColor);
    private static final ForegroundColorSpan redSpan = new ForegroundColorSpan(redColor);


    /**
     * Returns the author's full name, a space and the comment text, with the name bold, red and
     * clickable; a click on it reports the comment's user to the listener. The name "Ann" with the
     * text "hi" gives "Ann hi" with all spans on 0..3.
     */
    public static SpannableStringBuilder buildAuthorLabel(Comment comment,
                                                          final TimelineEntryView.TimelineEntryListener listener) {
        final User user = comment.getUser();

        final SpannableStringBuilder signatureBuilder = new SpannableStringBuilder(
                user.getFullName() + " " + comment.getText()
        );

        // Make the author name clickable
        signatureBuilder.setSpan(new NoUnderlineClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Skip while the view is being touched, otherwise mark the click as handled
                if (widget instanceof ClickPreventableTextView) {
                    if (((ClickPreventableTextView) widget).isTouching()) return;
                    ((ClickPreventableTextView) widget).ignoreNextClick();
                }
                listener.onUserNameClick(user);
            }
        }, 0, user.getFullName().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        signatureBuilder.setSpan(boldSpan, 0, user.getFullName().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        signatureBuilder.setSpan(redSpan, 0, user.getFullName().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return signatureBuilder;
    }

    /**
     * Works like buildAuthorLabel, but also appends a relative timestamp after the text and styles
     * it small and grey.
     */
    public static SpannableStringBuilder buildAuthorWithTime(Comment comment,
                                                             final TimelineEntryView.TimelineEntryListener listener) {
        final CharSequence time;
        // A comment created within the last minute, or stamped after now, shows "Just now"; older
        // ones use the platform's relative time span string.
        if (!comment.getCreated().before(org.joda.time.DateTime.now().minusMinutes(1).toDate())) {
            time = replaceSpacesWithNbsp("Just now");
        } else {
            // Spaces become non-breaking so the timestamp is not split across lines when the text
            // wraps.
            time = toNonBreakingText(DateUtils.getRelativeTimeSpanString(comment.getCreated().getTime()));
        }
        final User user = comment.getUser();

        // The time is appended last, so its range runs from length minus time length to length:
        // "Ann", "hi" and "Just now" give the 15-character "Ann hi Just now", with the timestamp
        // at 7..15.
        final SpannableStringBuilder signatureBuilder = new SpannableStringBuilder(
                user.getFullName() + " " + comment.getText() + " " + time
        );

        // Make the author name clickable
        signatureBuilder.setSpan(new NoUnderlineClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Skip while the view is being touched, otherwise mark the click as handled
                if (widget instanceof ClickPreventableTextView) {
                    if (((ClickPreventableTextView) widget).isTouching()) return;
                    ((ClickPreventableTextView) widget).ignoreNextClick();
                }
                listener.onUserNameClick(user);
            }
        }, 0, user.getFullName().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        signatureBuilder.setSpan(boldSpan, 0, user.getFullName().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        signatureBuilder.setSpan(redSpan, 0, user.getFullName().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Greyify and small-ify the timestamp
        signatureBuilder.setSpan(smallSizeSpan, signatureBuilder.length() - time.length(), signatureBuilder.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        signatureBuilder.setSpan(greySpan, signatureBuilder.length() - time.length(), signatureBuilder.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        return signatureBuilder;
    }

    /**
     * Appends the caption, then " - With " and each tagged user's name, joined by ", ", with " and
     * " before the last listed user when no users remain unlisted. Separators are grey; names are
     * bold, red and report that user to the listener on click. Users A, B and C with a count of 3
     * give "caption - With A, B and C"; users A and B with a count of 4 give "caption - With A, B
     * and 2 more".
     */
    public static CharSequence buildTaggedUsersCaption(@NonNull TimelineEntry entry,
                                                       final TimelineEntryView.TimelineEntryListener listener) {
        SpannableStringBuilder taggedBuilder = new SpannableStringBuilder();
        taggedBuilder.append(entry.getCaption());

        // True when the tagged count is larger than the number of users listed; it keeps the last
        // separator as ", " and adds the " and N more" suffix.
        boolean moreRecords = entry.getTaggedUsers().size() < entry.getTaggedCount();
        if (entry.getTaggedUsers().size() > 0) {
            for (int i = 0; i < entry.getTaggedUsers().size(); i++) {
                // The first user always gets " - With ", even when it is also the last, so the "
                // and " branch can only be reached from the second user on.
                if (i == 0) {
                    String beforeString = " - With ";
                    taggedBuilder.append(beforeString);
                    taggedBuilder.setSpan(new ForegroundColorSpan(greyBrightColor),
                            taggedBuilder.length() - beforeString.length(), taggedBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else if (i == entry.getTaggedUsers().size() - 1 && !moreRecords) {
                    String lastString = " and ";
                    taggedBuilder.append(lastString);
                    taggedBuilder.setSpan(new ForegroundColorSpan(greyBrightColor),
                            taggedBuilder.length() - lastString.length(), taggedBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    String middleString = ", ";
                    taggedBuilder.append(middleString);
                    taggedBuilder.setSpan(new ForegroundColorSpan(greyBrightColor),
                            taggedBuilder.length() - middleString.length(), taggedBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                // Each element is cast to User, and the name shows as "You" when the user's uuid
                // equals the uuid held in PreferenceStore.
                final User user = (User) entry.getTaggedUsers().get(i);
                String nameString;
                if (user.getUuid().equals(PreferenceStore.getUuid())) {
                    nameString = "You";
                } else {
                    nameString = user.getFullName();
                }
                taggedBuilder.append(nameString);

                // Each name gets new span objects, because setting the same span object again on
                // one builder moves it rather than adding a second range.
                taggedBuilder.setSpan(new NoUnderlineClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        listener.onUserNameClick(user);
                    }
                }, taggedBuilder.length() - nameString.length(), taggedBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                taggedBuilder.setSpan(new StyleSpan(Typeface.BOLD),
                        taggedBuilder.length() - nameString.length(), taggedBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                taggedBuilder.setSpan(new ForegroundColorSpan(redColor),
                        taggedBuilder.length() - nameString.length(), taggedBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        if (moreRecords) {
            // For example, a tagged count of 5 with 2 listed users appends " and 3 more" in grey.
            int moreCount = entry.getTaggedCount() - entry.getTaggedUsers().size();
            String moreString = String.format(" and %s more", String.valueOf(moreCount));
            taggedBuilder.append(moreString);
            taggedBuilder.setSpan(new ForegroundColorSpan(greyBrightColor),
                    taggedBuilder.length() - moreString.length(), taggedBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return taggedBuilder;
    }

    /**
     * Returns the name followed by a fixed phrase, with the name bold and everything after it in
     * the dark text color; "Ann" gives bold on 0..3 and dark from 3 to the end.
     */
    public static SpannableStringBuilder buildTaggedNotice(String name) {
        SpannableStringBuilder text = new SpannableStringBuilder(name + " tagged you in a Moment");
        text.setSpan(boldSpan, 0, name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(darkSpan, name.length(), text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text;
    }

    /**
     * Returns the event text, a space and a relative timestamp, then makes each highlight range of
     * the event red and clickable. A click sends the highlight's action and the event's type to
     * the listener, unless the widget is a ClickPreventableTextView that reports it is being
     * touched.
     */
    public static SpannableStringBuilder buildNotificationText(final ActivityEvent activityEvent,
                                                               final NotificationAdapter.OnNotificationActionListener listener) {
        final CharSequence time;
        if (!activityEvent.getCreatedAt().before(org.joda.time.DateTime.now().minusMinutes(1).toDate())) {
            time = replaceSpacesWithNbsp("Just now");
        } else {
            time = toNonBreakingText(DateUtils.getRelativeTimeSpanString(activityEvent.getCreatedAt().getTime()));
        }
        final SpannableStringBuilder text = new SpannableStringBuilder()
                .append(activityEvent.getText())
                .append(" ")
                .append(time);
        // Bold runs from 0 up to the timestamp, so it also covers the separating space; only the
        // timestamp itself is grey.
        text.setSpan(boldSpan, 0, text.length() - time.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(greySpan, text.length() - time.length(), text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Highlight start and end are offsets into the combined text, which begins with the event
        // text, so they must lie within its length; setSpan throws IndexOutOfBoundsException for a
        // range past the end.
        for (final Highlight highlight : (java.util.List<Highlight>) activityEvent.getUserTags()) {
            text.setSpan(new NoUnderlineClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (widget instanceof ClickPreventableTextView) {
                        if (((ClickPreventableTextView) widget).isTouching()) return;
                        ((ClickPreventableTextView) widget).ignoreNextClick();
                    }
                    listener.onAction(highlight.getAction(), activityEvent.getType());
                }
            }, highlight.getStart(), highlight.getEnd(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            text.setSpan(new ForegroundColorSpan(redColor), highlight.getStart(),
                    highlight.getEnd(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return text;
    }

    /**
     * Returns an agreement sentence whose two linked phrases are bold, red and clickable, calling
     * onTermsClicked or onPrivacyClicked on the listener.
     */
    public static SpannableStringBuilder buildLegalText(final LegalLinkListener listener) {
        final SpannableStringBuilder legalText = new SpannableStringBuilder();

        final NoUnderlineClickableSpan privacyClick = new NoUnderlineClickableSpan() {
            @Override
            public void onClick(View view) {
                listener.onPrivacyClicked();
            }
        };

        final NoUnderlineClickableSpan termsClick = new NoUnderlineClickableSpan() {
            @Override
            public void onClick(View view) {
                listener.onTermsClicked();
            }
        };

        legalText.append("By creating an account you agree to Vantor\u2019s ");
        legalText.append("Terms of Service");
        // Each range is the phrase just appended, measured back from the current length, so these
        // spans must be set before the next append.
        legalText.setSpan(termsClick, legalText.length() - "Terms of Service".length(), legalText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        legalText.setSpan(new ForegroundColorSpan(redColor), legalText.length() - "Terms of Service".length(), legalText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        legalText.setSpan(new StyleSpan(Typeface.BOLD), legalText.length() - "Terms of Service".length(), legalText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        legalText.append(" and ");
        legalText.append("Privacy Policy");
        legalText.setSpan(privacyClick, legalText.length() - "Privacy Policy".length(), legalText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        legalText.setSpan(new ForegroundColorSpan(redColor), legalText.length() - "Privacy Policy".length(), legalText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        legalText.setSpan(new StyleSpan(Typeface.BOLD), legalText.length() - "Privacy Policy".length(), legalText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return legalText;
    }

    /**
     * Returns a support sentence in which only the support phrase is red and bold; unlike the
     * legal text, it has no click span.
     */
    public static SpannableStringBuilder buildCareContactText() {
        final SpannableStringBuilder careText = new SpannableStringBuilder();

        careText.append("You can always contact ");
        careText.append("Vantor Support");
        careText.setSpan(new ForegroundColorSpan(redColor), careText.length() - "Vantor Support".length(), careText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        careText.setSpan(new StyleSpan(Typeface.BOLD), careText.length() - "Vantor Support".length(), careText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        careText.append(" if you are having troubles.");

        return careText;
    }

    /**
     * Converts any CharSequence, such as the relative time from DateUtils, to a String, which
     * drops any spans it carried, and then swaps its spaces.
     */
    public static String toNonBreakingText(CharSequence charSequence) {
        return replaceSpacesWithNbsp(charSequence.toString());
    }

    /**
     * Replaces each regular space with character 160, the non-breaking space, so the words stay on
     * one line; other whitespace is left as it is.
     */
    public static String replaceSpacesWithNbsp(String original) {
        return original.replace(' ', (char) 160);
    }

    /**
     * Receives taps on the two linked phrases built by buildLegalText.
     */
    public interface LegalLinkListener {
        void onTermsClicked();

        void onPrivacyClicked();
    }

}
