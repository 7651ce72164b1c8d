package app.logging;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NonNls;

/**
 * Logging facade for managing log trees.
 */
public final class Logger {
    private static final LogTree[] EMPTY_TREES = new LogTree[0];
    private static final List<LogTree> treeList = new ArrayList<LogTree>();

    /**
     * Every dispatch loop reads this field once and iterates that array, so replacing the whole
     * array changes the tree set without locking. Volatile makes the new array visible to other
     * threads. It starts as the shared empty array, so logging before any tree exists does
     * nothing.
     */
    @SuppressWarnings("MismatchedReadAndWriteOfArray")
    static volatile LogTree[] trees = EMPTY_TREES;

    /**
     * Fans each call out to every tree in `trees`, in array order. Each tree then does its own tag
     * handling, filtering and formatting.
     */
    private static final LogTree broadcastTree = new LogTree() {
        @Override protected void log(int priority, String tag, String message, Throwable t) {
            // Unreachable only while every public level method is overridden below. If a level is
            // added to LogTree without an override here, it runs through this object's
            // prepareAndLog and ends in this error.
            throw new AssertionError("Missing override for log method.");
        }

        @Override public void verbose(String message, Object... args) {
            for (LogTree tree : trees) {
                tree.verbose(message, args);
            }
        }

        @Override public void error(Throwable t) {
            for (LogTree tree : trees) {
                tree.error(t);
            }
        }

        @Override public void debug(Throwable t, String message, Object... args) {
            for (LogTree tree : trees) {
                tree.debug(t, message, args);
            }
        }

        @Override public void debug(String message, Object... args) {
            for (LogTree tree : trees) {
                tree.debug(message, args);
            }
        }

        @Override public void error(Throwable t, String message, Object... args) {
            for (LogTree tree : trees) {
                tree.error(t, message, args);
            }
        }

        @Override public void info(String message, Object... args) {
            for (LogTree tree : trees) {
                tree.info(message, args);
            }
        }

        @Override public void warn(String message, Object... args) {
            for (LogTree tree : trees) {
                tree.warn(message, args);
            }
        }

        @Override public void error(String message, Object... args) {
            for (LogTree tree : trees) {
                tree.error(message, args);
            }
        }
    };

    public static void verbose(@NonNls String message, Object... args) {
        broadcastTree.verbose(message, args);
    }

    public static void error(Throwable t) {
        broadcastTree.error(t);
    }

    public static void error(Throwable t, @NonNls String message, Object... args) {
        broadcastTree.error(t, message, args);
    }

    public static void debug(@NonNls String message, Object... args) {
        broadcastTree.debug(message, args);
    }

    public static void debug(Throwable t, @NonNls String message, Object... args) {
        broadcastTree.debug(t, message, args);
    }

    public static void info(@NonNls String message, Object... args) {
        broadcastTree.info(message, args);
    }

    public static void warn(@NonNls String message, Object... args) {
        broadcastTree.warn(message, args);
    }

    public static void error(@NonNls String message, Object... args) {
        broadcastTree.error(message, args);
    }

    public abstract static class LogTree {
        /**
         * Per-thread, so a tag set on one thread never labels a message logged from another.
         */
        final ThreadLocal<String> tag = new ThreadLocal<String>();

        /**
         * Returns the tag once and clears it, so it applies to one message only. Returns null when
         * no tag is set for this thread.
         */
        String popTag() {
            String result = tag.get();
            if (result != null) {
                tag.remove();
            }
            return result;
        }

        /**
         * Log a message at {@param priority} on {@param tag}. Note that {@param tag} might be {@code null}.
         * Also {@param t} might be {@code null}.
         */
        protected abstract void log(int priority, String tag, String message, Throwable t);

        /**
         * Write a verbose entry to the log.
         *
         * @param message
         *         Format string. See {@link Formatter} for the list of supported formatting options.
         * @param args
         *         Format arguments.
         */
        public void verbose(String message, Object... args) {
            prepareAndLog(Log.VERBOSE, null, message, args);
        }

        /**
         * Write an error entry to the log.
         *
         * @param t
         *         Fallback exception to log.
         */
        public void error(Throwable t) {
            prepareAndLog(Log.ERROR, t, null);
        }

        /**
         * Write a debug entry to the log.
         *
         * @param t
         *         Fallback exception to log.
         * @param message
         *         Format string. See {@link Formatter} for the list of supported formatting options.
         * @param args
         *         Format arguments.
         */
        public void debug(Throwable t, String message, Object... args) {
            prepareAndLog(Log.DEBUG, t, message, args);
        }

        /**
         * Whether a message at {@code priority} should be logged.
         *
         * @deprecated Use {@link #isLoggable(String, int)}.
         */
        @Deprecated
        @SuppressWarnings({"unused", "BooleanMethodIsAlwaysInverted"})
        protected boolean isLoggableLevel(int priority) {
            // Override to optionally decide whether to log a message.
            return true;
        }

        /**
         * Return whether a message at {@param priority} or {@param tag} should be logged.
         */
        protected boolean isLoggable(String tag, int priority) {
            return isLoggableLevel(priority);
        }

        /**
         * Write a debug entry to the log.
         *
         * @param message
         *         Format string. See {@link Formatter} for the list of supported formatting options.
         * @param args
         *         Format arguments.
         */
        public void debug(String message, Object... args) {
            prepareAndLog(Log.DEBUG, null, message, args);
        }

        /**
         * Write an error entry to the log.
         *
         * @param t
         *         Fallback exception to log.
         * @param message
         *         Format string. See {@link Formatter} for the list of supported formatting options.
         * @param args
         *         Format arguments.
         */
        public void error(Throwable t, String message, Object... args) {
            prepareAndLog(Log.ERROR, t, message, args);
        }

        /**
         * Write an info entry to the log.
         *
         * @param message
         *         Format string. See {@link Formatter} for the list of supported formatting options.
         * @param args
         *         Format arguments.
         */
        public void info(String message, Object... args) {
            prepareAndLog(Log.INFO, null, message, args);
        }

        /**
         * Write a warning entry to the log.
         *
         * @param message
         *         Format string. See {@link Formatter} for the list of supported formatting options.
         * @param args
         *         Format arguments.
         */
        public void warn(String message, Object... args) {
            prepareAndLog(Log.WARN, null, message, args);
        }

        /**
         * Write an error entry to the log.
         *
         * @param message
         *         Format string. See {@link Formatter} for the list of supported formatting options.
         * @param args
         *         Format arguments.
         */
        public void error(String message, Object... args) {
            prepareAndLog(Log.ERROR, null, message, args);
        }

        /**
         * Order matters: the tag is taken before the loggability check, and formatting happens
         * only after it, so filtered-out messages cost no formatting. Passing null for args
         * throws; a varargs call with no arguments gives an empty array.
         */
        private void prepareAndLog(int priority, Throwable t, String message, Object... args) {
            // Consume tag even when message is not loggable so that next message is correctly tagged.
            String tag = popTag();

            if (!isLoggable(tag, priority)) {
                return;
            }
            // An empty message counts as no message, so only the stack trace is written, or
            // nothing at all.
            if (message != null && message.length() == 0) {
                message = null;
            }
            if (message == null) {
                if (t == null) {
                    return; // Swallow message if it's null and there's no throwable.
                }
                message = stackTraceToString(t);
            } else {
                // Formats only when arguments are given, so a message with a literal percent sign
                // and no arguments is passed through unchanged. Example: "dim %d" with [40] gives
                // "dim 40".
                if (args.length > 0) {
                    message = formatMessage(message, args);
                }
                // The stack trace goes after a newline, e.g. "dim 40\n<trace>". The throwable is
                // still passed to log as well.
                if (t != null) {
                    message += "\n" + stackTraceToString(t);
                }
            }

            log(priority, tag, message, t);
        }

        /**
         * Formats a log message with optional arguments.
         */
        protected String formatMessage(String message, Object[] args) {
            // String.format uses the default locale. A pattern that does not match its arguments
            // throws IllegalFormatException to the caller.
            return String.format(message, args);
        }

        private String stackTraceToString(Throwable t) {
            StringWriter sw = new StringWriter(256);
            PrintWriter pw = new PrintWriter(sw, false);
            t.printStackTrace(pw);
            // Flushes before reading the buffer, because the writer was created without autoflush.
            pw.flush();
            return sw.toString();
        }
    }
}
