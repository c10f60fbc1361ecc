/*
 * Shows a text label with a progress indicator, inflated from a layout, and can paint itself as a
 * filled speech bubble whose pointed marker points up or down at a horizontal position. Callers
 * set the marker geometry, side, visibility and tagColor through the setters. onDraw then either
 * draws the bubble over a transparent background or, with the marker hidden, fills the background
 * with tagColor. showProgress and hideProgress switch between dimmed text with a visible progress
 * bar and white text with the bar removed.
 */
package com.lanmetia.main.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.devspark.robototextview.widget.RobotoTextView;
import com.lanmetia.main.R;

public class FaceTagView extends RelativeLayout {
  private int markerPositionX;
  private int markerPointHeight;
  private int markerPointWidth;
  /**
   * These defaults draw the bubble with its marker on the top edge until a setter changes them.
   */
  private boolean markerOnTop = true;
  private boolean markerVisible = true;
  private int tagColor;
  private ProgressBar progressBar;
  private TextView textView;

  public FaceTagView(Context context) {
    super(context);
    LayoutInflater.from(context).inflate(R.layout.face_tag_view, this, true);
    this.textView = (RobotoTextView)findViewById(R.id.tag_text);
    this.progressBar = (TintedProgressBar)findViewById(R.id.progress_bar);
  }

  public void setText(CharSequence text) {
    this.textView.setText(text);
  }

  public void setTextColor(int color) {
    this.textView.setTextColor(color);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    if (markerVisible) {
      drawBubble(canvas);
      // Transparent, so only the bubble shape shows the color rather than the whole rectangle.
      setBackgroundColor(Color.TRANSPARENT);
    }
    else {
      // A tagColor of 0 leaves the current background untouched.
      if (tagColor != 0) {
        setBackgroundColor(tagColor);
      }
    }
    super.onDraw(canvas);
  }

  private void drawBubble(Canvas canvas) {
    int width = this.getMeasuredWidth();
    int height = this.getMeasuredHeight();

    Paint paint = this.textView.getPaint();
    paint.setColor(tagColor);
    paint.setStyle(Paint.Style.FILL);
    Path path = new Path();
    Point l1, l2, l3, l4, l5, l6, l7;

    // The body rectangle is shifted away from the marker side by markerPointHeight, and the marker
    // is a triangle markerPointWidth wide centred on markerPositionX; with markerPositionX 50 and
    // width and height 10 on top, the notch runs through (45,10), (50,0) and (55,10). Odd widths
    // lose a pixel to integer division.
    if (markerOnTop) {
      l1 = new Point(0, markerPointHeight);
      l2 = new Point(width, markerPointHeight);
      l3 = new Point(0, height);
      l4 = new Point(width, height);
      l5 = new Point(markerPositionX, 0);
      l6 = new Point((markerPositionX - markerPointWidth / 2), markerPointHeight);
      l7 = new Point((markerPositionX + markerPointWidth / 2), markerPointHeight);

      path.moveTo(l1.x, l1.y);
      path.lineTo(l6.x, l6.y);
      path.lineTo(l5.x, l5.y);
      path.lineTo(l7.x, l7.y);
      path.lineTo(l2.x, l2.y);
      path.lineTo(l4.x, l4.y);
      path.lineTo(l3.x, l3.y);
    }
    else {
      l1 = new Point(0, 0);
      l2 = new Point(width, 0);
      l3 = new Point(0, height - markerPointHeight);
      l4 = new Point(width, height - markerPointHeight);
      l5 = new Point(markerPositionX, height);
      l6 = new Point((markerPositionX - markerPointWidth / 2), height - markerPointHeight);
      l7 = new Point((markerPositionX + markerPointWidth / 2), height - markerPointHeight);

      path.moveTo(l1.x, l1.y);
      path.lineTo(l2.x, l2.y);
      path.lineTo(l4.x, l4.y);
      path.lineTo(l7.x, l7.y);
      path.lineTo(l5.x, l5.y);
      path.lineTo(l6.x, l6.y);
      path.lineTo(l3.x, l3.y);
    }
    // Closing joins the last corner back to the first, completing the outline.
    path.close();
    canvas.drawPath(path, paint);
  }

  public void setMarkerPositionX(int markerPositionX) {
    this.markerPositionX = markerPositionX;
  }

  public void setMarkerPointWidth(int markerPointWidth) {
    this.markerPointWidth = markerPointWidth;
  }

  public void setMarkerPointHeight(int markerPointHeight) {
    this.markerPointHeight = markerPointHeight;
  }

  public void setOnTop(boolean markerOnTop) {
    this.markerOnTop = markerOnTop;
  }

  public void setMarkerVisible(boolean markerVisible) {
    this.markerVisible = markerVisible;
  }

  public int getTagColor() {
    return tagColor;
  }

  public void setTagColor(int tagColor) {
    this.tagColor = tagColor;
  }

  public void showProgress() {
    // dim the text while the progress bar is shown
    textView.setTextColor(Color.argb(30, 255, 255, 255));
    progressBar.setVisibility(View.VISIBLE);
  }

  public void hideProgress() {
    textView.setTextColor(Color.WHITE);
    progressBar.setVisibility(GONE);
  }
}
