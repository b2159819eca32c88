// Stand-in for the Chartboost Mediation SDK's ChartboostMediationAdException, written for this
// project's tests (the project only stores and prints it).
package com.chartboost.heliumsdk.domain;

/** An ad error of the mediation SDK. */
public class ChartboostMediationAdException extends Exception {
    public ChartboostMediationAdException(String message) {
        super(message);
    }
}
