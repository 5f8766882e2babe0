package cn.unitid.liveness;

/** Stand-in (liveness SDK, not served): how a liveness check ended. */
public enum FaceStatusEnum {
    OK, Error_DetectTimeout, Error_LivenessTimeout, Error_Timeout
}
