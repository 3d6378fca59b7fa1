/*
 * Runs a video playback measurement through a VideoTestContext and passes its outcome to
 * listeners. perform makes this object the context's listener, copies the instruction's source,
 * clears any pending status, fills four buffer durations and starts the context. notifyListeners
 * stores the result it is handed, calls the result listeners and then the completion listeners.
 * retrieveResult returns the result stored last, which is an empty VideoMeasurementResult until
 * the first notification.
 */
package com.raltatia.datacollection.measurements.videotest;

import com.raltatia.datacollection.measurements.MeasurementManager;
import com.raltatia.sdk.current.common.measurements.videotest.VideoMeasurementResult;
import com.raltatia.sdk.current.common.measurements.videotest.VideoMeasurementStatus;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.config.AppConfig;
import app.config.ConfigHolder;
import app.measurement.MeasurementInstruction;
import app.measurement.TargetedMeasurementInstruction;
import app.measurement.contracts.ResultMeasurement;
import app.speedtest.core.CompletionListener;
import app.speedtest.core.SpeedTestMarker;
import internal.collection.engine.measurement.video.VideoResultListener;
import app.sdk.results.MeasurementResult;
import internal.collection.common.shared.data.measurement.task.Measurable;
import internal.collection.common.shared.data.measurement.task.VideoTestContext;

public class VideoMeasurement implements ResultMeasurement, Measurable {

	/**
	 * CURRENT_TIME starts at -1. setValue changes it for the whole process, because the constant
	 * is a single shared instance.
	 */
	public enum Extra {
		CURRENT_TIME(-1);

		public long value;

		Extra(long value) {
			setValue(value);
		}

		public final void setValue(long value) {
			this.value = value;
		}

		public long getValue() {
			return this.value;
		}
	}

	public final VideoTestContext context;
	/**
	 * Copy-on-write lists let a loop walk a snapshot while other threads add entries. transient
	 * keeps these lists out of Java serialization of this object.
	 */
	public final transient List<CompletionListener> listeners = new CopyOnWriteArrayList<>();
	public final transient List<SpeedTestMarker> eventListeners = new CopyOnWriteArrayList<>();
	public final transient List<VideoResultListener> resultListeners = new CopyOnWriteArrayList<>();
	public VideoMeasurementResult result;

	public VideoMeasurement(VideoTestContext context) {
		this.context = context;
		this.result = new VideoMeasurementResult();
	}

	@Override
	public int getTimeRequired() {
		return 2500;
	}

	@Override
	public MeasurementManager.MeasurementClass getType() {
		return null;
	}

	@Override
	public void perform(MeasurementInstruction param) {
		context.listener = this;
		// The cast throws ClassCastException for any other instruction type. context.listener is
		// assigned on the line above, so it is already set even when the cast fails.
		TargetedMeasurementInstruction measurement = (TargetedMeasurementInstruction) param;

		context.source = measurement.source;
		context.pendingStatus = null;

		// Exactly four entries are required. Null or any other length falls back to config values,
		// stored in the order: min buffer, max buffer, buffer for playback, buffer after rebuffer.
		int[] sampleIndices = measurement.sampleIndices;
		boolean hasIndices = sampleIndices != null && sampleIndices.length == 4;
		if (!hasIndices) {
			sampleIndices = new int[4];

			// Fall back to the configured buffer durations (ms), or defaults when missing
			AppConfig config = ConfigHolder.getInstance().config;
			int minBufferMs = 15000;
			// Each key is read on its own, so a missing key, a bad value, or a null config or
			// settings resets only that entry. With no settings at all the array becomes {15000,
			// 30000, 4000, 4000}.
			try {
				minBufferMs = config.settings.json.getInt("min_buffer_ms");
			} catch (Exception e) {
			}
			sampleIndices[0] = minBufferMs;
			int maxBufferMs = 30000;
			try {
				maxBufferMs = config.settings.json.getInt("max_buffer_ms");
			} catch (Exception e) {
			}
			sampleIndices[1] = maxBufferMs;
			int bufferForPlaybackMs = 4000;
			try {
				bufferForPlaybackMs = config.settings.json.getInt("buffer_for_playback_ms");
			} catch (Exception e) {
			}
			sampleIndices[2] = bufferForPlaybackMs;
			int bufferAfterRebufferMs = 4000;
			try {
				bufferAfterRebufferMs = config.settings.json.getInt("buffer_for_playback_after_rebuffer_ms");
			} catch (Exception e) {
			}
			sampleIndices[3] = bufferAfterRebufferMs;
		}

		context.sampleIndices = sampleIndices;
		// The context starts only after sampleIndices holds the final array.
		context.start(null);
	}

	public void addListener(CompletionListener listener) {

		// The lock makes the contains-then-add step atomic, so concurrent calls cannot register
		// the same listener twice.
		synchronized (listeners) {
			if (!listeners.contains(listener))
				listeners.add(listener);
		}
	}

	public final void notifyListeners(
		VideoMeasurementResult result,
		VideoMeasurementStatus state) {

		// The result is stored before any callback runs, so a listener that calls retrieveResult
		// gets the new result.
		this.result = result;
		synchronized (resultListeners) {

			for (VideoResultListener resultListener : resultListeners)
				resultListener.onVideoResult(result, state);
		}
		// Completion listeners run after every result listener has been called, and outside the
		// lock.
		for (CompletionListener listener : listeners)
			listener.onComplete();
	}

	@Override
	public MeasurementResult retrieveResult() {
		return this.result;
	}
}
