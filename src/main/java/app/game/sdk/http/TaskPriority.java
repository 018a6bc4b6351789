/*
 * compareTo in BackgroundExecutor uses ordinal, so the order of declaration sets precedence.
 */
package app.game.sdk.http;

/**
 * Order of the background tasks waiting for a thread: higher first.
 */
public enum TaskPriority {
    LOW,
    NORMAL,
    HIGH
}
