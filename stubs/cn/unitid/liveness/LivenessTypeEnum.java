package cn.unitid.liveness;

/** Stand-in (liveness SDK, not served): the actions a liveness check can ask for. */
public enum LivenessTypeEnum {
    Eye, Mouth, HeadLeft, HeadRight, HeadLeftOrRight, HeadUp, HeadDown
}
