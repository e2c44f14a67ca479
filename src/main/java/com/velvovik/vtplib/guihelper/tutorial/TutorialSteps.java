/*
 * Shared list of main steps that the controller indexes by stepIndex; null until assigned.
 */
package com.velvovik.vtplib.guihelper.tutorial;

import java.util.List;

public final class TutorialSteps {

    public static List<TutorialStep> steps;
}
