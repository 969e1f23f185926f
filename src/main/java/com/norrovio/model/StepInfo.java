package com.norrovio.model;

/**
 * The place of a started event in the user's path: its step number and the module before it.
 */
public class StepInfo {

    private final int step;
    private final String previousModuleId;

    /**
     * Both fields are final, so the pair cannot change once it is made.
     */
    public StepInfo(int step, String previousModuleId) {
        this.step = step;
        this.previousModuleId = previousModuleId;
    }

    public int getStep() {
        return step;
    }

    public String getPreviousModuleId() {
        return previousModuleId;
    }
}
