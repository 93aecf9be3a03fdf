/*
 * Binds the help activity's views and wires its two click handlers, then undoes both in unbind.
 * The constructor looks up each required view. It casts the two clickable views separately so it
 * can keep their View references and attach listeners that call ClickedBack and ClickedOpenTicket.
 * unbind nulls the activity's fields, removes those listeners and drops the references, and it
 * throws if called twice.
 */
package com.obvobex.info.androidtracker;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public class HelpActivity_ViewBinding implements Unbinder {
  private HelpActivity target;

  /**
   * Kept only so that unbind can detach the click listener from the same view.
   */
  private View imgBtnBackView;

  private View btnOpenTicketView;

  @UiThread
  public HelpActivity_ViewBinding(HelpActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HelpActivity_ViewBinding(final HelpActivity target, View source) {
    this.target = target;

    View view;
    // The description names both the field and the method, so a failed lookup reports which
    // members needed this view.
    view = Utils.findRequiredView(source, 2131361961, "field 'imgBtnBack' and method 'ClickedBack'");
    target.imgBtnBack = Utils.castView(view, 2131361961, "field 'imgBtnBack'", ImageButton.class);
    imgBtnBackView = view;
    // ButterKnife's debouncing listener ignores a click that arrives too soon after a handled one,
    // so rapid taps run the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.ClickedBack(p0);
      }
    });
    target.txtHelp1 = Utils.findRequiredViewAsType(source, R.id.txtHelp1, "field 'txtHelp1'", TextView.class);
    target.txtHelp2 = Utils.findRequiredViewAsType(source, R.id.txtHelp2, "field 'txtHelp2'", TextView.class);
    target.txtHelp3 = Utils.findRequiredViewAsType(source, R.id.txtHelp3, "field 'txtHelp3'", TextView.class);
    target.txtHelp4 = Utils.findRequiredViewAsType(source, R.id.txtHelp4, "field 'txtHelp4'", TextView.class);
    target.edtComment = Utils.findRequiredViewAsType(source, info.obvobex.lib.jobs.R.id.edtComment, "field 'edtComment'", TextInputEditText.class);
    target.edtCommentTIL = Utils.findRequiredViewAsType(source, 2131362173, "field 'edtCommentTIL'", TextInputLayout.class);
    view = Utils.findRequiredView(source, R.id.btnOpenTicket, "field 'btnOpenTicket' and method 'ClickedOpenTicket'");
    target.btnOpenTicket = Utils.castView(view, R.id.btnOpenTicket, "field 'btnOpenTicket'", Button.class);
    btnOpenTicketView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.ClickedOpenTicket(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    HelpActivity target = this.target;
    // target is cleared before the fields, so a second unbind throws here instead of clearing
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgBtnBack = null;
    target.txtHelp1 = null;
    target.txtHelp2 = null;
    target.txtHelp3 = null;
    target.txtHelp4 = null;
    target.edtComment = null;
    target.edtCommentTIL = null;
    target.btnOpenTicket = null;

    // Removing the listeners stops later clicks from calling into the activity once binding has
    // ended.
    imgBtnBackView.setOnClickListener(null);
    imgBtnBackView = null;
    btnOpenTicketView.setOnClickListener(null);
    btnOpenTicketView = null;
  }
}
