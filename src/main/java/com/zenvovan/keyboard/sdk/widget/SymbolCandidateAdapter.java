/*
 * Shows the candidates of a candidate list in a RecyclerView, one text item per candidate, colored
 * from the skin and sized by the flag given to update, and passes taps to an optional callback.
 * Data arrives only through update and is cleared through reset, and both refresh every row. The
 * skin must be set before any row is bound, because binding reads its color.
 */
package com.zenvovan.keyboard.sdk.widget;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenvovan.keyboard.sdk.R;
import com.zenvovan.keyboard.sdk.fragment.theme.ThemeClickHandler;
import com.zenvovan.keyboard.sdk.mozc.protobuf.ProtoCandidates;
import com.zenvovan.keyboard.sdk.mozc.view.Skin;

public final class SymbolCandidateAdapter extends RecyclerView.Adapter {
    private boolean useSmallText;
    private ProtoCandidates.CandidateList candidateList;
    private Callback callback;
    private Skin skin;

    public final Callback getCallback() {
        return callback;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so after reset no row is bound.
        return candidateList == null ? 0 : candidateList.getCandidatesCount();
    }

    public final Skin getSkin() {
        return skin;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The position comes from the adapter and is below getCandidatesCount, so the list is
        // non-null here.
        ProtoCandidates.CandidateWord candidate = candidateList.getCandidates(position);
        View itemView = holder.itemView;
        TextView textView = itemView.findViewById(R.id.title);
        textView.setText(candidate == null ? null : candidate.getValue());
        // 获取字体颜色
        textView.setTextColor(skin.keyIconMainColor);
        // The base size is in pixels: with a 39px base, small text becomes 30px and normal text
        // about 42.9px.
        float textSize = itemView.getContext().getResources().getDimension(R.dimen.candidate_text_size);
        if (useSmallText) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (textSize / 1.3));
        } else {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (textSize * 1.1));
        }
        // A new listener on each bind captures this row's candidate, so a recycled view never
        // keeps an old one.
        itemView.setOnClickListener(new ThemeClickHandler(6, this, candidate));
    }

    public final class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        View view = View.inflate(context, R.layout.symbol_input_item_view, null);
        return new ViewHolder(view);
    }

    /**
     * With no callback set, taps are dropped silently.
     */
    private static final void onCandidateClick(SymbolCandidateAdapter symbolCandidateAdapter, ProtoCandidates.CandidateWord candidateWord, View view) {
        if (symbolCandidateAdapter.callback != null) {
            symbolCandidateAdapter.callback.onClick(candidateWord);
        }
    }

    public final void reset() {
        this.candidateList = null;
        notifyDataSetChanged();
    }

    public final void setCallback(Callback callback) {
        this.callback = callback;
    }

    public final void setSkin(Skin skin) {
        this.skin = skin;
    }

    /**
     * Replaces the whole list and the size flag together; the flag applies to every row on the
     * next bind.
     */
    public final void update(ProtoCandidates.CandidateList candidateList, boolean useSmallText) {
        this.candidateList = candidateList;
        this.useSmallText = useSmallText;
        notifyDataSetChanged();
    }

    public interface Callback {
        void onClick(ProtoCandidates.CandidateWord candidate);
    }

    public static void handleCandidateClick(SymbolCandidateAdapter symbolCandidateAdapter, ProtoCandidates.CandidateWord candidateWord, View view) {
        onCandidateClick(symbolCandidateAdapter, candidateWord, view);
    }
}
