/*
 * Reads hand-written JSON through Gson instances that carry the app's DrillParserAdapter and
 * HelpTopicParserAdapter, then checks what comes out. Each test builds its input inline. It then
 * expects either a JsonParseException for the whole read or particular parser classes and values.
 */
package com.lansalio.fluenz.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/** The session and help parsers on content that the server may send wrong, as the app reads it. */
@RunWith(RobolectricTestRunner.class)
public class ContentParsersTest {

    /**
     * registerTypeAdapter matches only the exact type DrillParser, not its subclasses, so the
     * adapter picks each drill's class only where SessionDrillsParser declares DrillParser. The
     * Gson instances keep no per-read state, and all tests share them.
     */
    private static final Gson SESSIONS = new GsonBuilder().registerTypeAdapter(DrillParser.class, new DrillParserAdapter()).create();
    private static final Gson HELP = new GsonBuilder().registerTypeAdapter(HelpTopicParser.class, new HelpTopicParserAdapter()).create();

    /**
     * The drill JSON is pasted raw into a session with id SP101 and sequence 1, so each test
     * varies only the drill and must pass exactly one valid JSON object.
     */
    private static SessionDrillsParser session(String drill) {
        return SESSIONS.fromJson("{\"id\":\"SP101\",\"sequence\":1,\"drills\":[" + drill + "]}", SessionDrillsParser.class);
    }

    @Test
    public void aDrillOfAnUnknownOrLowerCaseTypeFailsTheWholeSession() {
        // One drill of a type that is not accepted fails the whole session instead of being
        // skipped. "a" fails while "A" below gives a repeat drill, so the type match is
        // case-sensitive.
        assertThrows(JsonParseException.class, () -> session("{\"id\":\"SP101H2\",\"type\":\"H2\",\"exercises\":[]}"));
        assertThrows(JsonParseException.class, () -> session("{\"id\":\"SP101a1\",\"type\":\"a\",\"exercises\":[]}"));
        // For H1 the exercises value is an object holding speakers keyed "1" and lines, not an
        // array as in the repeat drill. Speaker "1" is read back through getSpeaker1.
        DrillParser conversation = session("{\"id\":\"SP101H1\",\"type\":\"H1\",\"exercises\":{\"speakers\":{\"1\":{\"name\":\"Marta\"}},"
                + "\"lines\":[{\"sequence\":1,\"speaker\":\"Marta\",\"text\":\"Hola\"}]}}").getDrills().get(0);
        assertEquals(DrillH1Parser.class, conversation.getClass());
        assertEquals("Marta", ((DrillH1Parser) conversation).getExercises().getSpeakers().getSpeaker1().getName());
    }

    @Test
    public void repeatPhrasesWithoutTextAudioOrTranslationAreLeftOut() {
        // Sequences come as strings. Phrase 2 lacks audio, 3 lacks translation and 4 lacks text,
        // so of the four phrases only the first, which has all three fields, stays after
        // clearInvalid.
        DrillRepeatParser repeat = (DrillRepeatParser) session("{\"id\":\"SP101A1\",\"type\":\"A\",\"exercises\":["
                + "{\"sequence\":\"1\",\"text\":\"Hola\",\"translation\":\"Hello\",\"audio\":\"a1.mp3\"},"
                + "{\"sequence\":\"2\",\"text\":\"Adiós\",\"translation\":\"Goodbye\"},"
                + "{\"sequence\":\"3\",\"text\":\"Gracias\",\"audio\":\"a3.mp3\"},"
                + "{\"sequence\":\"4\",\"translation\":\"Please\",\"audio\":\"a4.mp3\"}]}").getDrills().get(0);
        repeat.clearInvalid();
        assertEquals(1, repeat.getExercises().size());
        assertEquals("Hola", repeat.getExercises().get(0).getText());
    }

    @Test
    public void helpTopicsOfAnUnknownTypeFailAndTheAccordionKeepsOneConversationEntry() {
        // A video topic is not a type the help adapter accepts, so the whole HelpParser read
        // throws instead of leaving that topic out.
        assertThrows(JsonParseException.class, () -> HELP.fromJson("{\"helpTopics\":{\"x\":{\"type\":\"video\",\"name\":\"X\"}}}", HelpParser.class));
        HelpParser help = HELP.fromJson("{\"helpTopics\":{\"drills\":{\"type\":\"accordeon\",\"name\":\"The drills\","
                + "\"H\":{\"name\":\"Old\",\"text\":{\"hints\":[]}},\"H1\":{\"name\":\"Conversation\",\"text\":{\"hints\":[\"Record\"]}},"
                + "\"H2\":{\"name\":\"Second\",\"text\":{\"hints\":[]}}}}}", HelpParser.class);
        HelpAccordeonTopicParser drills = (HelpAccordeonTopicParser) help.getHelpTopics().get("drills");
        // Of H, H1 and H2 only H1 stays, so H2 is left out as well. The key set is copied into an
        // ArrayList because a Set never equals a List.
        assertEquals("with both H and H1, H is dropped", new ArrayList<>(Arrays.asList("H1")), new ArrayList<>(drills.getItems().keySet()));
        assertEquals("Conversation", drills.getItems().get("H1").getName());
    }
}
