package com.caldarel.xillivideoeditor.activities.emptyaudio

// Held by VideoMerger for the dummy-audio step of a merge; no caller invokes a method on it.
interface EmptyAudioListener
