package com.zenvovan.keyboard.sdk.mozc;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvovan.keyboard.sdk.mozc.protobuf.ProtoCandidates;
import com.zenvovan.keyboard.sdk.mozc.protobuf.ProtoCommands;
import com.zenvovan.keyboard.sdk.mozc.view.Skin;

/**
 * The candidate words of the composition in one scrolling row; a tap hands the word to the listener.
 */
public class CandidateView extends HorizontalScrollView {

  /** Told the candidate word the user picked. */
  public interface CandidateSelectListener {
    void onCandidateSelected(String candidate);
  }

  private final LinearLayout row;
  private CandidateSelectListener candidateSelectListener;
  private float candidateTextSize;
  private int textColor = Skin.getFallbackInstance().keyIconMainColor;

  public CandidateView(Context context) {
    this(context, null);
  }

  public CandidateView(Context context, AttributeSet attrs) {
    super(context, attrs);
    row = new LinearLayout(context);
    row.setOrientation(LinearLayout.HORIZONTAL);
    addView(row, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    candidateTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
        getResources().getDisplayMetrics());
  }

  public void setCandidateSelectListener(CandidateSelectListener listener) {
    candidateSelectListener = listener;
  }

  /** Shows the candidates of the command's output; nothing for null or an output with none. */
  public void update(ProtoCommands.Command command) {
    row.removeAllViews();
    if (command == null || command.getOutput() == null
        || !command.getOutput().hasAllCandidateWords()) {
      return;
    }
    ProtoCandidates.CandidateList candidates = command.getOutput().getAllCandidateWords();
    for (int i = 0; i < candidates.getCandidatesCount(); ++i) {
      String value = candidates.getCandidates(i).getValue();
      TextView view = new TextView(getContext());
      view.setText(value);
      view.setTextColor(textColor);
      view.setTextSize(TypedValue.COMPLEX_UNIT_PX, candidateTextSize);
      view.setGravity(Gravity.CENTER);
      int padding = (int) (candidateTextSize / 2);
      view.setPadding(padding, 0, padding, 0);
      view.setOnClickListener(v -> {
        if (candidateSelectListener != null) {
          candidateSelectListener.onCandidateSelected(value);
        }
      });
      row.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
          LinearLayout.LayoutParams.MATCH_PARENT));
    }
  }

  /** Candidates have no description here; only the text size applies. */
  public void setCandidateTextDimension(float candidateTextSize, float descriptionTextSize) {
    this.candidateTextSize = candidateTextSize;
  }

  public void setSkin(Skin skin) {
    if (skin == null) {
      return;
    }
    textColor = skin.keyIconMainColor;
    for (int i = 0; i < row.getChildCount(); ++i) {
      ((TextView) row.getChildAt(i)).setTextColor(textColor);
    }
  }

  /** The candidate words shown, in order. */
  public java.util.List<String> getCandidates() {
    java.util.List<String> candidates = new java.util.ArrayList<>();
    for (int i = 0; i < row.getChildCount(); ++i) {
      candidates.add(((TextView) row.getChildAt(i)).getText().toString());
    }
    return candidates;
  }
}
