/*
 * Shows help text and lets a logged-in user send a support ticket with a comment. The open-ticket
 * button works in two steps, tracked by readyToSend. The first click swaps the help paragraphs for
 * the comment field and a back button and relabels the button. The second click checks the comment
 * and starts a CreateTicketTask, while the back button restores the first state. Running tasks are
 * kept in cancelableTasks so onDestroy can cancel them, and each task removes itself when it
 * finishes.
 */
package com.obvobex.info.androidtracker;

import android.app.ProgressDialog;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.obvobex.info.androidtracker.app.TrackerApp;

import java.util.LinkedList;

public class HelpActivity extends AppCompatActivity {

  /**
   * Length in milliseconds of the button background transition, run forward when the form opens
   * and in reverse when it closes.
   */
  private static final int ANIM_DURATION = 250;

  @BindView(R.id.btnOpenTicket)
  Button btnOpenTicket;
  @BindView(2131361961)
  ImageButton imgBtnBack;
  @BindView(R.id.txtHelp1)
  TextView txtHelp1;
  @BindView(R.id.txtHelp2)
  TextView txtHelp2;
  @BindView(R.id.txtHelp3)
  TextView txtHelp3;
  @BindView(R.id.txtHelp4)
  TextView txtHelp4;
  @BindView(info.obvobex.lib.jobs.R.id.edtComment)
  TextInputEditText edtComment;
  @BindView(2131362173)
  TextInputLayout edtCommentTIL;
  /**
   * False while the help text is shown and true while the comment form is shown; it decides what
   * the next open-ticket click does.
   */
  private boolean readyToSend = false;
  private final LinkedList<AsyncTask> cancelableTasks = new LinkedList<>();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_help);
    ButterKnife.bind(this);
    Bundle bundle = getIntent().getExtras();
    // The login flag defaults to true, so a missing extra or key keeps the ticket button; only an
    // explicit false hides the button and shows the no-login text.
    if (bundle != null && !bundle.getBoolean("logged_in", true)) {
      txtHelp3.setText(getString(R.string.help_message_3_no_login));
      btnOpenTicket.setVisibility(View.GONE);
    }
  }

  @Override
  protected void onDestroy() {
    // Cancels pending ticket requests so none reports back to a destroyed activity; a cancelled
    // task does not reach onPostExecute, so its progress dialog is dismissed here.
    while (!cancelableTasks.isEmpty()) {
      AsyncTask task = cancelableTasks.remove();
      task.cancel(true);
      if (task instanceof CreateTicketTask) {
        ProgressDialog dialog = ((CreateTicketTask) task).progressDialog;
        if (dialog != null && dialog.isShowing()) {
          dialog.dismiss();
        }
      }
    }
    super.onDestroy();
  }

  @OnClick(2131361984)
  public void ClickedOpenTicket(View view) {
    // The button background must be a TransitionDrawable, or this cast throws.
    TransitionDrawable transition = (TransitionDrawable) view.getBackground();
    if (readyToSend) {
      String comment = edtComment.getText().toString().trim();
      // Because the comment is trimmed, whitespace alone counts as empty and is rejected on the
      // field without sending a request.
      if (comment.isEmpty()) {
        edtComment.setError(getString(R.string.required));
      } else {
        // execute returns the task itself, which stays tracked until onPostExecute removes it or
        // onDestroy cancels it.
        cancelableTasks.add(new CreateTicketTask(comment).execute());
      }
    } else {
      transition.startTransition(ANIM_DURATION);
      btnOpenTicket.setText(getString(R.string.send));
      animateViews();
      readyToSend = true;
    }
  }

  @OnClick(2131361961)
  public void ClickedBack(View view) {
    txtHelp4.setVisibility(View.GONE);
    edtCommentTIL.setVisibility(View.GONE);
    txtHelp1.setVisibility(View.VISIBLE);
    txtHelp2.setVisibility(View.VISIBLE);
    txtHelp3.setVisibility(View.VISIBLE);
    imgBtnBack.setVisibility(View.INVISIBLE);
    ((TransitionDrawable) btnOpenTicket.getBackground()).reverseTransition(ANIM_DURATION);
    btnOpenTicket.setText(getString(R.string.open_ticket));
    readyToSend = false;
  }

  private void animateViews() {
    txtHelp1.setVisibility(View.GONE);
    txtHelp2.setVisibility(View.GONE);
    txtHelp3.setVisibility(View.GONE);
    txtHelp4.setVisibility(View.VISIBLE);
    edtCommentTIL.setVisibility(View.VISIBLE);
    imgBtnBack.setVisibility(View.VISIBLE);
  }

  /**
   * Sends the comment through the app's API off the main thread and shows a non-cancelable
   * progress dialog meanwhile. A true result shows a success toast and closes the activity. A
   * false or null result shows an error toast and leaves the form open for another try.
   */
  class CreateTicketTask extends AsyncTask<Long, Void, Boolean> {
    private final String comment;
    private ProgressDialog progressDialog;

    CreateTicketTask(String comment) {
      this.comment = comment;
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      progressDialog = ProgressDialog.show(HelpActivity.this, null, getString(R.string.creating_ticket), true, false);
    }

    @Override
    protected Boolean doInBackground(Long... params) {
      return ((TrackerApp) getApplication()).getApi().createTicket(comment);
    }

    @Override
    protected void onPostExecute(Boolean success) {
      cancelableTasks.remove(this);
      if (progressDialog != null && progressDialog.isShowing()) {
        progressDialog.dismiss();
      }

      if (success != null && success) {
        Toast.makeText(HelpActivity.this, getString(R.string.ticket_success), Toast.LENGTH_LONG).show();
        HelpActivity.this.finish();
      } else {
        Toast.makeText(HelpActivity.this, getString(R.string.error_creating_ticket), Toast.LENGTH_LONG).show();
      }

      super.onPostExecute(success);
    }
  }
}
