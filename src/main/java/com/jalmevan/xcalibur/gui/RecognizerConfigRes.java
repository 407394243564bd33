/*
 * Supplies the English titles, labels and messages of the recognizer properties dialog as a
 * resource bundle that is looked up by key.
 */
package com.jalmevan.xcalibur.gui;

import java.util.ListResourceBundle;

public class RecognizerConfigRes extends ListResourceBundle
    {
    /**
     * Each row pairs a key with its text. The Min/Max and Fast/Accurate entries name the two ends
     * of a scale. NotNumber uses MessageFormat syntax, where ''{0}'' shows the argument inside
     * single quotes.
     */
    private static final Object[][] contents_ = {
	{ "RecognizerConfig.Title", "Recognizer Properties" },
	{ "RecognizerConfig.Title.Confirm", "Confirm" },
	{ "RecognizerConfig.Title.Error", "Error" },
	{ "RecognizerConfig.Title.Info", "Information" },
	{ "RecognizerConfig.Title.Warning", "Warning" },
	{ "RecognizerConfig.Label.Level", "Level" },
	{ "RecognizerConfig.Label.Sensitivity", "Sensitivity" },
	{ "RecognizerConfig.Label.SensitivityMin", "Low" },
	{ "RecognizerConfig.Label.SensitivityMax", "High" },
	{ "RecognizerConfig.Label.CompleteTimeout", "Complete timeout (s)" },
	{ "RecognizerConfig.Label.IncompleteTimeout", "Incomplete timeout (s)" },
	{ "RecognizerConfig.Label.ConfidenceLevel", "Confidence level" },
	{ "RecognizerConfig.Label.ConfidenceLevelMin", "Low" },
	{ "RecognizerConfig.Label.ConfidenceLevelMax", "High" },
	{ "RecognizerConfig.Label.SpeedVsAccuracy", "Speed vs. accuracy" },
	{ "RecognizerConfig.Label.Fast", "Fast" },
	{ "RecognizerConfig.Label.Accurate", "Accurate" },
	{ "RecognizerConfig.Label.NumResultAlternatives", "Result alternatives" },
	{ "RecognizerConfig.Label.ResultAudioProvided", "Result audio provided" },
	{ "RecognizerConfig.Label.TrainingProvided", "Training provided" },
	{ "RecognizerConfig.Message.NotNumber", "''{0}'' is not a number." },
	{ "RecognizerConfig.Message.UpdateFailed", "The recognizer did not take the new value." } };

    /**
     * ListResourceBundle reads these pairs to answer lookups. Looking up a key that is absent here
     * throws MissingResourceException unless a parent bundle has it.
     */
    public Object[][] getContents()
        {
        return contents_;
        }

    }
