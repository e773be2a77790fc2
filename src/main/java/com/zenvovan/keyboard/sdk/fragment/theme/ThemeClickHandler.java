package com.zenvovan.keyboard.sdk.fragment.theme;

import android.app.Dialog;
import android.view.View;

import com.zenvovan.keyboard.sdk.fragment.tutorial.TutorialDialogFragment;
import com.zenvovan.keyboard.sdk.mozc.protobuf.ProtoCandidates;
import com.zenvovan.keyboard.sdk.widget.SymbolCandidateAdapter;

/**
 * One listener class serves the tutorial dialog (type 4) and the symbol candidates (type 6). The
 * type selects the handler, and dataHolder and extraData must hold exactly the types cast in that
 * branch, or onClick throws ClassCastException.
 */
public final class ThemeClickHandler implements View.OnClickListener {
    public final int type;
    public final Object dataHolder;
    public final Object extraData;

    public ThemeClickHandler(int type, Object dataHolder, Object extraData) {
        this.type = type;
        this.dataHolder = dataHolder;
        this.extraData = extraData;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.type) {
            case 4:
                TutorialDialogFragment.onPositiveButtonClick((TutorialDialogFragment) this.dataHolder, (Dialog) this.extraData, view);
                break;
            case 6:
                SymbolCandidateAdapter.handleCandidateClick((SymbolCandidateAdapter) this.dataHolder, (ProtoCandidates.CandidateWord) this.extraData, view);
                break;
        }
    }
}
