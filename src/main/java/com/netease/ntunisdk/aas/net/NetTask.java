/*
 * Sends one game event to the server through the request the event builds, turns the response code
 * and status into a single success or failure callback, and retries failed attempts. run loops:
 * each pass fetches, maps the result, and returns once an outcome is reported; unmapped results
 * and exceptions fall through to the retry step, which sleeps and loops again until the time limit
 * passes. A run that gives up reports one generic failure. The resumed and startTime fields hold
 * the retry state for the current run.
 */
package com.netease.ntunisdk.aas.net;

import android.os.SystemClock;

import com.netease.ntunisdk.antiaddiction.AASConfig;
import com.netease.ntunisdk.antiaddiction.AntiAddiction;
import com.netease.ntunisdk.antiaddiction.EventType;
import com.netease.ntunisdk.antiaddiction.GameEvent;
import com.netease.ntunisdk.antiaddiction.GameEventStore;
import com.netease.ntunisdk.antiaddiction.Helper;
import com.netease.ntunisdk.aas.wigdet.AasLogger;
import com.netease.ntunisdk.core.model.ApiCallException;

public final class NetTask implements Runnable {

	private final GameEvent     event;
	private final ResultListener   listener;
	/**
	 * Set from retry on each failed pass and read after the sleep to decide whether to loop again;
	 * run resets it to false on entry.
	 */
	private       boolean resumed   = false;
	/**
	 * Elapsed-realtime start of the current run, used as the base of the retry time limit.
	 */
	private       long    startTime ;

	public NetTask(GameEvent gameEvent, ResultListener resultListener) {
		event    = gameEvent;
		listener = resultListener;
	}

	/**
	 * The event's request decides the response type: a GameEventRequest is cast to EventResponse,
	 * any other to GameEventStore, so run can tell them apart with instanceof. ApiCallException is
	 * logged with the request and rethrown; run catches it, or a failed cast, as a failed attempt.
	 */
	private GameEventStore fetchResponse() {
		SignedRequest createAASRequest = event.generateAASRequest();
		try {
			return createAASRequest instanceof GameEventRequest ? (EventResponse)createAASRequest.fetch() : (GameEventStore)createAASRequest.fetch();
		} catch (ApiCallException e) {
			AasLogger.logError("fetch server error", createAASRequest);
			throw e;
		}
	}

	public final GameEvent getEvent() {
		return event;
	}

	@Override
	public final void run() {
		boolean retry;

		// Reset on each call so a reused task gets a fresh retry window measured from this run.
		startTime = SystemClock.elapsedRealtime();
		resumed = false;
		while (true) {
			retry = true;
			try {
				AasLogger.log("NetTask run", event);
				GameEventStore gameEventStore = fetchResponse();
				if (gameEventStore.eventCode == 200) {
					// A plain store, such as a QueryResult, needs no per-event handling and ends
					// the run with success.
					if (!(gameEventStore instanceof EventResponse)) {
						if (listener != null) {
							listener.onSuccess(gameEventStore);
						}
						return;
					}

					EventResponse eventResponse = (EventResponse) gameEventStore;
					// Only CHECK_ENTER, ENTER, TIMING and QUIT set this; any other event type with
					// a 200 response falls through to the retry step.
					boolean handled = false;
					if (event != null && eventResponse != null) {
						if (EventType.CHECK_ENTER == event.type) {
							if (listener != null) {
								listener.onSuccess(eventResponse);
							}
							handled = true;
						}
						else if (EventType.ENTER == event.type) {
							// Status 4 or 8 ends ENTER with a failure that still carries code 200
							// plus the server's message, e.g. status 8 gives onFailure(200,
							// message, messageType).
							switch (eventResponse.eventStatus) {
								case 4:
									if (listener != null) {
										listener.onFailure(200, eventResponse.message, eventResponse.messageType);
									}
									break;
								case 8:
									if (listener != null) {
										listener.onFailure(200, eventResponse.message, eventResponse.messageType);
									}
									break;
								default:
									if (listener != null) {
										listener.onSuccess(eventResponse);
									}
									break;
							}
							handled = true;
						}
						else if (EventType.TIMING == event.type) {
							// TIMING maps status 2 to failure 406 and status 4 to failure 200; any
							// other status is a success.
							switch (eventResponse.eventStatus) {
								case 2:
									if (listener != null) {
										listener.onFailure(406, eventResponse.message, eventResponse.messageType);
									}
									break;
								case 4:
									if (listener != null) {
										listener.onFailure(200, eventResponse.message, eventResponse.messageType);
									}
									break;
								default:
									if (listener != null) {
										listener.onSuccess(eventResponse);
									}
									break;
							}
							handled = true;
						}
						else if (EventType.QUIT == event.type) {
							if (eventResponse.eventStatus == 4) {
								if (listener != null) {
									listener.onFailure(200, eventResponse.message, eventResponse.messageType);
								}
							}
							else {
								if (listener != null) {
									listener.onSuccess(eventResponse);
								}
							}
							handled = true;
						}
					}
					if (handled) {
						return;
					}
				}
				else if (gameEventStore instanceof EventResponse) {
					EventResponse eventResponse = (EventResponse) gameEventStore;
					int code = eventResponse.eventCode;
					int subcode = eventResponse.eventStatus;
					String message = eventResponse.message;
					int messageType = eventResponse.messageType;
					if (event != null) {
						if (EventType.CHECK_ENTER == event.type) {
							if (code == 405) {
								// Subcodes map to listener codes, e.g. code 405 with subcode 9
								// gives onFailure(402, ...), and subcode 4 or 8 both give 405; any
								// unlisted subcode gives 420.
								switch (subcode) {
									case 3:
										if (listener != null) {
											listener.onFailure(401, message, messageType);
										}
										break;
									case 4:
									case 8:
										if (listener != null) {
											listener.onFailure(405, message, messageType);
										}
										break;
									case 9:
										if (listener != null) {
											listener.onFailure(402, message, messageType);
										}
										break;
									case 10:
										if (listener != null) {
											listener.onFailure(404, message, messageType);
										}
										break;
									case 11:
										if (listener != null) {
											listener.onFailure(403, message, messageType);
										}
										break;
									default:
										if (listener != null) {
											listener.onFailure(420, message, messageType);
										}
										break;
								}
							}
							else if (listener != null) {
								listener.onFailure(400, message, messageType);
							}
							// CHECK_ENTER ends on every non-200 code: 405 through the subcode
							// table, anything else as failure 400.
							return;
						}
						else if (EventType.ENTER == event.type) {
							// For ENTER only codes 400 and 405 end the run; other codes, like a
							// QUIT error, go on to the retry step.
							if (code == 400) {
								if (listener != null) {
									listener.onFailure(400, message, messageType);
								}
								return;
							}
							if (code == 405) {
								switch (subcode) {
									case 3:
										if (listener != null) {
											listener.onFailure(401, message, messageType);
										}
										break;
									case 4:
									case 8:
										if (listener != null) {
											listener.onFailure(405, message, messageType);
										}
										break;
									case 9:
										if (listener != null) {
											listener.onFailure(402, message, messageType);
										}
										break;
									case 10:
										if (listener != null) {
											listener.onFailure(404, message, messageType);
										}
										break;
									case 11:
										if (listener != null) {
											listener.onFailure(403, message, messageType);
										}
										break;
									default:
										if (listener != null) {
											listener.onFailure(420, message, messageType);
										}
										break;
								}
								return;
							}
						}
						else if (EventType.TIMING == event.type) {
							// Code 411 with subcode 1 or 2 gives failure 100, any other subcode
							// 420; other TIMING codes are retried.
							if (code == 411) {
								if (subcode == 1 || subcode == 2) {
									if (listener != null) {
										listener.onFailure(100, message, messageType);
									}
								}
								else {
									if (listener != null) {
										listener.onFailure(420, message, messageType);
									}
								}
								return;
							}
						}
					}
				}
			} catch (Exception e) {
				// Exceptions from the fetch or from a listener callback are logged and treated as
				// a failed pass, so a callback that throws can be followed by another attempt and
				// another callback.
				AasLogger.logException(e);
			}

			// These event types get a single attempt and go straight to the final failure
			// callback.
			if ((event.type == EventType.INIT || event.type == EventType.IS_NEED_REALNAME) || event.type == EventType.CHECK_ENTER || event.type == EventType.CHECK_QUERY) {
				break;
			}
			long elapsedRealtime = SystemClock.elapsedRealtime();
			// retries stop two minutes after the task started
			if (startTime <= 0 || elapsedRealtime <= 0 || elapsedRealtime - startTime >= AASConfig.NETWORK_RETRY_TIME_OUT) {
				retry = false;
			}
			resumed = retry;
			// The sleep length depends on whether the game activity reports a network; it happens
			// even on the last pass, before the loop exits.
			if (Helper.isNetworkAvailable(AntiAddiction.getInstance().getGameActivity())) {
				try {
					Thread.sleep(AASConfig.NETWORK_FAILED_SLEEP);
				} catch (InterruptedException e) {
					AasLogger.logException(e);
				}
			} else {
				try {
					Thread.sleep(AASConfig.NETWORK_ERROR_SLEEP);
				} catch (InterruptedException e) {
					AasLogger.logException(e);
				}
			}
			if (!resumed) {
				break;
			}
		}

		// Reached only when retries end without a mapped outcome; the code, empty message and type
		// 3 are fixed.
		if (listener != null) {
			listener.onFailure(400, "", 3);
		}
	}

	/**
	 * Receives a run's outcome: onSuccess with the parsed store, or onFailure with a code mapped
	 * in run rather than the raw server code.
	 */
	public interface ResultListener {
		void onFailure(int code, String message, int messageType);

		void onSuccess(GameEventStore gameEventStore);
	}
}
