/*
 * Plain holders for the engine's candidate list. CandidateList collects CandidateWord objects in
 * the order they are added and gives them out by index; Output exposes it through
 * getAllCandidateWords.
 */
package com.zenvovan.keyboard.sdk.mozc.protobuf;

import java.util.ArrayList;
import java.util.List;

/**
 * Candidate messages of the conversion engine: the candidate words it offers for the composition.
 */
public final class ProtoCandidates {

  private ProtoCandidates() {
  }

  /** One candidate: the text that is committed when it is chosen. */
  public static final class CandidateWord {
    private final String value;

    public CandidateWord(String value) {
      this.value = value;
    }

    public String getValue() {
      return value;
    }
  }

  /** All candidates for the composition, best first. */
  public static final class CandidateList {
    /**
     * The order of adding is the order getCandidates indexes; duplicates are kept.
     */
    private final List<CandidateWord> candidates = new ArrayList<>();

    public CandidateList addCandidates(CandidateWord candidate) {
      candidates.add(candidate);
      return this;
    }

    public int getCandidatesCount() {
      return candidates.size();
    }

    /**
     * Throws IndexOutOfBoundsException outside 0 to getCandidatesCount() - 1.
     */
    public CandidateWord getCandidates(int index) {
      return candidates.get(index);
    }
  }
}
