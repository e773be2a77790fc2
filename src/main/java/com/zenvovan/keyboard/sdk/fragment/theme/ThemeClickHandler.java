package com.zenvovan.keyboard.sdk.fragment.theme;

import android.app.Dialog;
import android.view.View;

import com.zenvovan.keyboard.sdk.fragment.tutorial.TutorialDialogFragment;
import com.zenvovan.keyboard.sdk.keyboard.stamp.StampListAdapter;
import com.zenvovan.keyboard.sdk.mozc.protobuf.ProtoCandidates;
import com.zenvovan.keyboard.sdk.widget.SymbolCandidateAdapter;
import com.norbemex.sdk.view.SuggestAdapter;

/**
 * One listener class serves several adapters and a dialog. The type selects the handler, and
 * dataHolder and extraData must hold exactly the types cast in that branch, or onClick throws
 * ClassCastException.
 */
public final class ThemeClickHandler implements View.OnClickListener {
    public final int type;
    public final Object dataHolder;
    public final Object extraData;

    public ThemeClickHandler(int i, Object dataHolder, Object extraData) {
        this.type = i;
        this.dataHolder = dataHolder;
        this.extraData = extraData;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.type) {
            case 0:
                ColorAdapter.onViewClick((ColorAdapter) this.dataHolder, (ColorAdapter.ViewHolder) this.extraData, view);
                break;
            case 1:
                FontAdapter.dispatchItemClick((FontAdapter) this.dataHolder, (FontAdapter.ViewHolder) this.extraData, view);
                break;
            case 2:
                InteractiveImageSetAdapter.dispatchItemClick((InteractiveImageSetAdapter) this.dataHolder, (InteractiveImageSetAdapter.ViewHolder) this.extraData, view);
                break;
            case 3:
                KeyBackgroundSetAdapter.dispatchItemClick((KeyBackgroundSetAdapter) this.dataHolder, (KeyBackgroundSetAdapter.ViewHolder) this.extraData, view);
                break;
            case 4:
                TutorialDialogFragment.onPositiveButtonClick((TutorialDialogFragment) this.dataHolder, (Dialog) this.extraData, view);
                break;
            // Argument order is reversed here: the view holder sits in dataHolder and the adapter
            // in extraData.
            case 5:
                StampListAdapter.ViewHolder.onItemClick((StampListAdapter.ViewHolder) this.dataHolder, (StampListAdapter) this.extraData, view);
                break;
            case 6:
                SymbolCandidateAdapter.handleCandidateClick((SymbolCandidateAdapter) this.dataHolder, (ProtoCandidates.CandidateWord) this.extraData, view);
                break;
            // Every type outside 0 to 6 lands here, so an unexpected value is treated as a
            // suggestion click.
            default:
                SuggestAdapter.handleItemClick((SuggestAdapter.ViewHolder) this.dataHolder, (SuggestAdapter) this.extraData, view);
                break;
        }
    }
}
