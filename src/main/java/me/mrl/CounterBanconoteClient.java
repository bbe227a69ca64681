/*
 * Client startup that gates play on a remote check. It starts the background download in Version,
 * then a second thread polls Version.isLoaded every 100 ms and, once it is set, hands the checks
 * to the client's execute queue. There the checks run in a fixed order, and the first one that
 * fails opens an ErrorScreen and stops: no version fetched, version text not equal to MOD_VERSION,
 * then the current name missing from the allowed list. ErrorScreen draws its title, message lines
 * and a countdown, and schedules a delayed shutdown task.
 */
package me.mrl;

import java.util.Timer;
import java.util.TimerTask;

import me.mrl.manager.Version;

import net.fabricmc.api.ClientModInitializer;
import net.minecraft.class_2561;
import net.minecraft.class_2585;
import net.minecraft.class_310;
import net.minecraft.class_437;
import net.minecraft.class_4587;

public class CounterBanconoteClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        Version.loadItemValues();
        checkVersionAfterLoad();
    }

    public static class ErrorScreen extends class_437 {
        private final class_2561 title;
        private final class_2561 message;
        /**
         * Owned by this screen; method_25432 cancels it, which drops the pending shutdown task.
         */
        private final Timer shutdownTimer = new Timer();
        /**
         * Start time for the countdown, taken at construction so it matches the moment the
         * shutdown timer starts counting.
         */
        private final long initTime = System.currentTimeMillis();

        public ErrorScreen(class_2561 title, class_2561 message) {
            super(title);
            this.title = title;
            this.message = message;

            // Close the game after 30 seconds
            shutdownTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The timer runs on its own background thread, so the call is passed through
                    // execute to run on the object's task queue instead.
                    class_310.method_1551().execute(() -> {
                        class_310.method_1551().method_1490();
                    });
                }
            }, 30000L);
        }

        @Override
        public void method_25394(class_4587 matrices, int mouseX, int mouseY, float delta) {
            method_25420(matrices);
            method_27534(matrices, this.field_22793, this.title, this.field_22789 / 2, 80, 0xFF0000);

            // Lines are split on \n and drawn 20 units apart from y 120; the countdown sits 10
            // below the last one, e.g. 3 lines put it at 120 + 60 + 10 = 190.
            String[] lines = this.message.getString().split("\n");
            for (int i = 0; i < lines.length; i++) {
                method_27534(matrices, this.field_22793, new class_2585(lines[i]), this.field_22789 / 2, 120 + i * 20, 0xFFFFFF);
            }

            long elapsed = System.currentTimeMillis() - initTime;
            // Integer division rounds elapsed seconds down, so at 12.5 s elapsed this shows 18;
            // the value is recomputed on every draw call.
            long secondsRemaining = 30 - (elapsed / 1000);
            String countdown = "Chiusura in: " + secondsRemaining + " secondi";
            method_27534(matrices, this.field_22793, new class_2585(countdown), this.field_22789 / 2, 120 + lines.length * 20 + 10, 0xFFFF00);

            super.method_25394(matrices, mouseX, mouseY, delta);
        }

        @Override
        public void method_25432() {
            shutdownTimer.cancel();
            super.method_25432();
        }

        @Override
        public boolean method_25422() {
            return false;
        }
    }

    private void checkVersionAfterLoad() {
        new Thread(() -> {
            // Version sets isLoaded both after a parse and after a download failure, so this loop
            // ends either way; an interrupt quits without running any check.
            while (!Version.isLoaded()) {
                try {
                    Thread.sleep(100L);
                } catch (InterruptedException e) {
                    return;
                }
            }

            class_310.method_1551().execute(() -> {
                String latestVersion = Version.getLatestVersion();

                // A null version means none was parsed, as when the download threw an IOException.
                if (latestVersion == null) {
                    class_310.method_1551().method_1507(new ErrorScreen(
                            new class_2585("Errore di Connessione"),
                            new class_2585("Impossibile verificare la versione della mod Counter Banconote.\nControlla la tua connessione internet.")
                    ));
                    return;
                }

                if (!CounterBanconote.MOD_VERSION.equals(latestVersion)) {
                    class_310.method_1551().method_1507(new ErrorScreen(
                            new class_2585("Versione Obsoleta della mod Counter Banconote"),
                            new class_2585("Devi aggiornare la mod!\n\nVersione attuale: " + CounterBanconote.MOD_VERSION +
                                    "\nVersione richiesta: " + latestVersion + "\n\nScarica l'aggiornamento dal sito ufficiale.")
                    ));
                    return;
                }

                // Version lowercases both the stored names and this lookup, so the match ignores
                // case.
                String playerName = class_310.method_1551().method_1548().method_1676();
                if (!Version.isPlayerAllowed(playerName)) {
                    class_310.method_1551().method_1507(new ErrorScreen(
                            new class_2585("Accesso Negato"),
                            new class_2585("Il tuo nickname (" + playerName + ") non è autorizzato.\n\nContatta l'amministratore della Mod @tg: @ExampleAdmin")
                    ));
                }
            });
        }).start();
    }
}
