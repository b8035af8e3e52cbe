package com.lansalio.fluenz.fragment;

/**
 * Drill K: a question with the answers to pick from. It reads the same DrillPickAnswerParser
 * exercises as drill J, and works as that drill's fragment does.
 */
public class DrillPickAnswerFragment extends DrillPickAnswerMandarinFragment {
}
