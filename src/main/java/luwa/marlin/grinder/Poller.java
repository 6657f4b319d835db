package luwa.marlin.grinder;

import static luwa.marlin.logging.Logger.log;

import java.time.Duration;
import java.util.concurrent.ArrayBlockingQueue;

import javax.sql.DataSource;

/**
 * Startet zwei Threads, um periodisch einen eigentlichen Poll (über Abfrage der DB nach der Berechnungsanfragen-Liste)
 * durchzuführen.
 * Damit die Polls nie gleichzeitig geschehen (und gegenseitig alle Transaktionen aufreiben), wird ein ArrayBlockingQueue verwendet
 * als Signal. Weitere Anfragen führen nicht untereinander zu Abfragen; wenn also die DB zeitweilig zu überlastet ist, um die
 * Tabelle mit den angeforderten Zeitreihen-Neuberechnungen nicht in Sekunden komplett abarbeiten zu können, werden einfach diese
 * Signale ignoriert.
 */
public class Poller {
    private final DataSource dataSource;
    private final ArrayBlockingQueue<Boolean> triggerQueue;
    private final Thread pollerThread;
    private final Thread triggerThread;

    public Poller(DataSource dataSource, Duration duration) {
        this.dataSource = dataSource;
        // Capacity 1 collapses triggers. While one trigger is pending, offer returns false and
        // further triggers are dropped. So at most one poll waits behind the running one.
        this.triggerQueue = new ArrayBlockingQueue<>(1);
        this.pollerThread = new Thread(this::runPoller);
        this.triggerThread = new Thread(new PeriodicTriggerRunnable(duration));
    }

    public void start() {
        this.pollerThread.start();
        this.triggerThread.start();
    }

    public void trigger() {
        // Non-blocking, and the offer result is ignored on purpose. Called both by the periodic
        // thread and through TriggerPollHandler.
        this.triggerQueue.offer(true);
    }

    private void runPoller() {
        try {
            // Blocks until a trigger arrives. Only true is ever offered, so the loop ends only
            // through an interrupt, and then this thread stops for good.
            while (this.triggerQueue.take()) {
                new Poll(this.dataSource).perform();
            }
        } catch (InterruptedException e) {
            log().stackTrace(e);
        }
    }

    private class PeriodicTriggerRunnable implements Runnable {
        /**
         * Volatile so that a stop() from another thread is seen by the loop.
         */
        private volatile boolean running;
        private final Duration duration;

        PeriodicTriggerRunnable(Duration duration) {
            this.duration = duration;
        }

        @Override
        public void run() {
            running = true;

            // The first trigger fires right at start, then one after each sleep. An interrupted
            // sleep is logged and the loop carries on, so interrupting does not end this thread.
            while (running) {
                log().info("Periodischer Trigger");
                trigger();

                try {
                    Thread.sleep(duration.toMillis());
                } catch (InterruptedException e) {
                    log().stackTrace(e);
                }
            }
        }

        public void stop() {
            running = false;
        }
    }
}
