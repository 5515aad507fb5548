/*
 * Wraps one shared Android TextToSpeech engine as a singleton that reads blocks of text sentence
 * by sentence, each with a silence before and after it. initService builds the engine, and onInit
 * reports the result to the listener, so onInit must succeed before startTTS does anything but
 * show a toast. setDataToRead copies the blocks and splits them into the sentences list, and
 * startTTS queues every sentence at once. The progress listener then drops each spoken sentence
 * from the front of the list and, after the last one, resets and reports the end. The lists and
 * flags are shared between UI calls and engine callbacks and are guarded by the enum's own
 * monitor.
 */
package com.galnovan.fifaweekly.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.TextUtils;

import com.galnovan.fifaweekly.R;
import com.galnovan.fifaweekly.helper.BaseHelper;
import com.galnovan.fifaweekly.helper.UIHelper;
import com.galnovan.fifaweekly.models.TTS;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public enum TTSService implements TextToSpeech.OnInitListener {
    INSTANCE;

    private static final String        TAG                    = TTSService.class.getSimpleName();

    private static final String        SILENCE_UTTERANCE_ID   = "silenceUtteranceId";
    private static final String        SENTENCE_UTTERANCE_ID  = "sentenceUtteranceId";

    /**
     * Set only by a successful onInit and cleared by destroyTTS; every public play, pause or reset
     * call checks it first.
     */
    private boolean                    isTTSInitialized;
    /**
     * Starts true, so nothing counts as playing until startTTS runs; onDone checks it before it
     * removes a sentence or resets.
     */
    private boolean                    isTTSPaused            = true;
    /**
     * Set by resetTTS when reading was in progress, so the next setDataToRead restarts reading by
     * itself; stopTTS and startTTS clear it.
     */
    private boolean                    isTTSResetedWhilePlaying;

    // keeping original data we need to display, (text, speed, delay before, delay after)
    private ArrayList<TTS>             dataToRead;
    // keeping separated sentences, each sentence is another TTS object, (text, speed, delay before, delay after)
    private ArrayList<TTS>             sentences;
    private TextToSpeech               textToSpeech;
    /**
     * One map reused for every queued utterance; it exists only after a successful onInit, and
     * each call that fills it runs behind the isTTSInitialized check.
     */
    private HashMap<String, String>    ttsSettings;
    private OnTTSInteractionListener onTTSInteractionListener;
    private Activity                   activity;

    public synchronized void initService(Activity activity, OnTTSInteractionListener onTTSInteractionListener) {
        this.onTTSInteractionListener = onTTSInteractionListener;
        this.activity = activity;
        dataToRead = new ArrayList<>();
        sentences = new ArrayList<>();
        // Only builds an engine when none is ready. One whose init is pending or failed is shut
        // down first; after destroyTTS clears the flag, the next call creates a fresh one.
        if (!isTTSInitialized) {
            if (textToSpeech != null) {
                textToSpeech.shutdown();
            }
            textToSpeech = new TextToSpeech(activity, this);
        }
    }

    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            ttsSettings = new HashMap<>();
            isTTSInitialized = true;

            // Only an exact language and country match counts; LANG_AVAILABLE or a variant result
            // takes the install branch below.
            int resultLang = textToSpeech.isLanguageAvailable(LanguageUtil.getLocale());
            if (resultLang == TextToSpeech.LANG_COUNTRY_AVAILABLE) {
                textToSpeech.setLanguage(LanguageUtil.getLocale());
                // The progress listener is attached only on this path, so sentences are removed
                // and the finished callback is sent only when the locale matched.
                textToSpeech.setOnUtteranceProgressListener(new SentencedUtteranceListener());
                if (onTTSInteractionListener != null) {
                    onTTSInteractionListener.onTTSInitialized(true);
                }
            } else {
                if (onTTSInteractionListener != null) {
                    onTTSInteractionListener.onTTSInitialized(false);
                }
                Intent installIntent = new Intent();
                installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                BaseHelper.getContext().startActivity(installIntent);
            }
        } else {
            if (onTTSInteractionListener != null) {
                onTTSInteractionListener.onTTSInitialized(false);
            }
            UIHelper.makeToast(R.string.tts_init_failed);
        }
    }

    private void splitDataToSentences() {
        sentences.clear();
        for (TTS originalData : dataToRead) {
            // Splits after '.', '?' or '!' followed by whitespace and then a Latin letter, keeping
            // the mark. For example, "Goal! He scored. 3 points." gives "Goal!" and "He scored. 3
            // points.", because "3" is not a letter.
            for (String sentence : originalData.getBlockText().split("(?<=[.?!])\\s+(?=[a-zA-Z])")) {
                // Each sentence copies its block's speed and delays, so a block's pre and post
                // delay wrap every one of its sentences, not just the block as a whole.
                sentences.add(new TTS(sentence, originalData.getSpeechSpeed(), originalData.getPreDelay(), originalData.getPostDelay()));
            }
        }
    }

    /**
     * The id tells onDone whether a speech item or a silence item has finished; only the sentence
     * id moves the list forward.
     */
    private void updateTTSSettings(String utteranceId) {
        ttsSettings.put("utteranceId", utteranceId);
    }

    private void addNewSentence(TTS sentence) {
        updateTTSSettings(SILENCE_UTTERANCE_ID);
        // Delays are multiplied by 1000 into milliseconds, so a delay of 2 gives 2000 ms of
        // silence before the sentence.
        textToSpeech.playSilence((long) sentence.getPreDelay() * 1000, TextToSpeech.QUEUE_ADD, ttsSettings);
        updateTTSSettings(SENTENCE_UTTERANCE_ID);
        textToSpeech.speak(sentence.getBlockText(), TextToSpeech.QUEUE_ADD, ttsSettings);
        updateTTSSettings(SILENCE_UTTERANCE_ID);
        textToSpeech.playSilence((long) sentence.getPostDelay() * 1000, TextToSpeech.QUEUE_ADD, ttsSettings);
    }

    /**
     * Restarts from sentences.get(0), which is the sentence that was being spoken when reading was
     * paused, because onDone does not remove sentences while paused.
     */
    public synchronized void startTTS() {
        if (isTTSInitialized) {
            if (sentences.size() > 0) {
                isTTSPaused = false;
                // start TTS engine and add first available sentence to queue
                isTTSResetedWhilePlaying = false;
                updateTTSSettings(SENTENCE_UTTERANCE_ID);
                // QUEUE_FLUSH drops whatever the engine still had queued. The first sentence's
                // pre-delay is skipped, so reading starts at once.
                textToSpeech.speak(sentences.get(0).getBlockText(), TextToSpeech.QUEUE_FLUSH, ttsSettings);
                updateTTSSettings(SILENCE_UTTERANCE_ID);
                textToSpeech.playSilence((long) sentences.get(0).getPostDelay() * 1000, TextToSpeech.QUEUE_ADD, ttsSettings);
                if (sentences.size() > 1) {
                    // Queues all remaining sentences in order now, rather than one at a time from
                    // onDone.
                    for (int i = 1; i < sentences.size(); i++) {
                        addNewSentence(sentences.get(i));
                    }
                }
                if (onTTSInteractionListener != null) {
                    onTTSInteractionListener.onTTSResumed();
                }
            } else if (dataToRead.size() > 0) {
                // we have data to read, just need to split it to sentences and then run engine
                splitDataToSentences();
                if (sentences.size() > 0) {
                    // Recurses once: sentences is now non-empty, so the inner call takes the first
                    // branch. The lock is re-entrant, so the nested synchronized call does not
                    // block.
                    startTTS();
                }
            }
        } else {
            UIHelper.makeToast(R.string.tts_init_not_completed);
        }
    }

    public synchronized void pauseTTS() {
        if (isTTSInitialized) {
            isTTSPaused = true;
            textToSpeech.stop();
            if (onTTSInteractionListener != null) {
                onTTSInteractionListener.onTTSPaused();
            }
        }

    }

    public synchronized void resetTTS() {
        if (isTTSInitialized) {
            // Stays true if it was already set, so a second reset before new data arrives does not
            // lose the earlier playing state.
            isTTSResetedWhilePlaying = !isTTSPaused || isTTSResetedWhilePlaying;
            sentences.clear();
            dataToRead.clear();
            // Runs after the flag is computed, because pauseTTS sets isTTSPaused to true.
            pauseTTS();
            if (onTTSInteractionListener != null) {
                onTTSInteractionListener.onTTSReseted();
            }
        }
    }

    /**
     * Only clears the auto-restart flag; it does not touch the engine.
     */
    public void stopTTS() {
        isTTSResetedWhilePlaying = false;
    }

    public void destroyTTS() {
        if (textToSpeech != null) {
            isTTSInitialized = false;
            textToSpeech.shutdown();
            textToSpeech = null;
        }
    }

    public synchronized void setDataToRead(ArrayList<TTS> dataToRead) {
        // Copies the list, so later changes to the caller's list do not reach the reader.
        this.dataToRead = new ArrayList<>(dataToRead);
        splitDataToSentences();
        if (isTTSResetedWhilePlaying) {
            startTTS();
        }
    }


    /**
     * Returns a list of the installed TTS engines.
     *
     * @param context Used for querying the system for installed engines
     * @return A list of engine info objects. The list can be empty, but never <code>null</code>
     */
    public static List<TextToSpeech.EngineInfo> getEngines(Context context) {

        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE);
        // Lists services that answer the TTS engine intent; MATCH_DEFAULT_ONLY limits the results
        // to default-category matches.
        List<ResolveInfo> resolveInfos = pm.queryIntentServices(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (resolveInfos == null) {
            return Collections.emptyList();
        }

        List<TextToSpeech.EngineInfo> engines = new ArrayList<TextToSpeech.EngineInfo>(resolveInfos.size());
        for (ResolveInfo resolveInfo : resolveInfos) {
            TextToSpeech.EngineInfo engine = getEngineInfo(resolveInfo, pm);
            // Entries without serviceInfo give null and are skipped, so the result can be shorter
            // than resolveInfos.
            if (engine != null) {
                engines.add(engine);
            }
        }
        return engines;
    }

    private static TextToSpeech.EngineInfo getEngineInfo(ResolveInfo resolve, PackageManager pm) {
        ServiceInfo service = resolve.serviceInfo;
        if (service != null) {
            TextToSpeech.EngineInfo engine = new TextToSpeech.EngineInfo();
            engine.name = service.packageName;
            // falls back to the package name when the service has no label
            CharSequence label = service.loadLabel(pm);
            engine.label = TextUtils.isEmpty(label) ? engine.name : label.toString();
            engine.icon = service.getIconResource();
            return engine;
        }
        return null;
    }

    public boolean isTTSResetedWhilePlaying() {
        return isTTSResetedWhilePlaying;
    }

    public void setTTSResetedWhilePlaying(boolean isTTSResetedWhilePlaying) {
        this.isTTSResetedWhilePlaying = isTTSResetedWhilePlaying;
    }

    private class SentencedUtteranceListener extends UtteranceProgressListener {

        @Override
        public void onStart(String utteranceId) {
        }

        @Override
        public void onDone(String utteranceId) {
            // The engine calls this on its own thread, so the lists and flags are read and
            // changed under the same lock as the calls from the UI thread.
            synchronized (TTSService.this) {
                if (utteranceId.equals(SENTENCE_UTTERANCE_ID)) {
                    // While more than one sentence is left, the finished one is removed from the
                    // head, and the head always matches what the engine is speaking.
                    if (sentences.size() > 1) {
                        if (!isTTSPaused) {
                            sentences.remove(0);
                        }
                    } else {
                        // stopped reading the last sentence, reset the engine state
                        if (!isTTSPaused) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    resetTTS();
                                }
                            });
                        }
                        // Rebuilds sentences from dataToRead so the same text can be replayed. A
                        // reset posted above runs after this and empties both lists.
                        splitDataToSentences();

                        // TTS has ended its reading queue, notify classes, which inited TTS
                        if (onTTSInteractionListener != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    onTTSInteractionListener.onTTSFinished();
                                }
                            });
                        }
                    }
                }
            }
        }

        @Override
        public void onError(String utteranceId) {
        }
    }

    public interface OnTTSInteractionListener {
        void onTTSInitialized(boolean isTTSInited);

        void onTTSFinished();

        void onTTSPaused();

        void onTTSResumed();

        void onTTSReseted();
    }

}
