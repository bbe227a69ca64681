package me.mrl;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 1 and 2: the mod started as the README starts it, with the sheet setting pointing at a file. */
class StartTest {
    @TempDir
    Path dir;

    /** What the start prints up to the first countdown line of the screen it opens. */
    private static List<String> start(String sheetUrl) throws Exception {
        Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-Xshare:off", "-Djava.system.class.loader=net.fabricmc.loader.launch.TransformingClassLoader",
                "-Dcounterbanconote.sheetUrl=" + sheetUrl, "-cp", System.getProperty("java.class.path"),
                "net.fabricmc.loader.Launcher", "--username", "Tester").redirectErrorStream(true).start();
        List<String> lines = new ArrayList<>();
        try (BufferedReader out = process.inputReader()) {
            // Reading stops at the countdown line, so the test does not wait out the error screen.
            // The finally block destroys the child process even when reading fails.
            for (String line; (line = out.readLine()) != null && !line.contains("Chiusura in:"); ) lines.add(line);
        } finally {
            process.destroy();
        }
        return lines;
    }

    private String sheet(String tsv) throws Exception {
        return Files.writeString(dir.resolve("foglio.tsv"), tsv).toUri().toString();
    }

    private static void assertDrawn(List<String> lines, String... texts) {
        for (String text : texts) {
            // run() prints drawn lines with two leading spaces, so only text lines of a rendered
            // frame match.
            assertTrue(lines.stream().anyMatch(line -> line.startsWith("  text ") && line.endsWith(text)), text + " in " + lines);
        }
    }

    @Test
    void startInitializesTheMod() throws Exception {
        List<String> lines = start(sheet("V=1.0.7\n"));
        assertTrue(lines.stream().anyMatch(line -> line.endsWith("counter-banconote - CounterBanconote v1.0.7 initialized!")), lines.toString());
    }

    @Test
    void unreadableSheetShowsConnectionError() throws Exception {
        // A file that does not exist makes the sheet unreadable.
        assertDrawn(start(dir.resolve("assente.tsv").toUri().toString()), "0xFF0000 Errore di Connessione",
                "0xFFFFFF Impossibile verificare la versione della mod Counter Banconote.",
                "0xFFFFFF Controlla la tua connessione internet.");
    }

    @Test
    void otherVersionShowsOutdated() throws Exception {
        assertDrawn(start(sheet("V=1.0.6\tA\nTester\t1\n")), "0xFF0000 Versione Obsoleta della mod Counter Banconote",
                "0xFFFFFF Versione attuale: 1.0.7", "0xFFFFFF Versione richiesta: 1.0.6");
    }

    @Test
    void playerMissingFromCrlfSheetIsDenied() throws Exception {
        // Here the version cell has no "V=" prefix and the lines end in CRLF, and the expected
        // screen is access denied, because Tester is not among the listed names.
        assertDrawn(start(sheet("1.0.7\tA\r\nAlice\t1\r\nBob\t2\r\n")), "0xFF0000 Accesso Negato",
                "0xFFFFFF Il tuo nickname (Tester) non è autorizzato.");
    }
}
