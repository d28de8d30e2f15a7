// Part of the G Sharp web service stand-in (stubs/service): the song catalogue read from
// catalogue.json beside this folder, and the lyrics file form that the app's LyricsFromFile reads.
package gsharp.service;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads each entry of the file's songs array into songs under its id, keeping file order, and
 * turns a song's per-line note arrays, each [name, start ms, end ms, text index], into a flat Note
 * list or into the lyrics JSON.
 */
final class Catalogue {
    static final class Note {
        final String name;
        final long start;
        final long end;

        Note(String name, long start, long end) {
            this.name = name;
            this.start = start;
            this.end = end;
        }
    }

    final Map<String, JsonNode> songs = new LinkedHashMap<>();
    private final ObjectMapper mapper;

    Catalogue(ObjectMapper mapper, File file) throws IOException {
        this.mapper = mapper;
        for (JsonNode song : mapper.readTree(file).get("songs")) {
            songs.put(song.get("id").asText(), song);
        }
    }

    List<Note> notes(JsonNode song) {
        List<Note> notes = new ArrayList<>();
        for (JsonNode line : song.get("lines")) {
            for (JsonNode n : line.get("notes")) {
                notes.add(new Note(n.get(0).asText(), n.get(1).asLong(), n.get(2).asLong()));
            }
        }
        return notes;
    }

    long durationMs(JsonNode song) {
        List<Note> notes = notes(song);
        return notes.get(notes.size() - 1).end + 500;
    }

    /** The lyrics file: lines with their show times and notes, start indexes ending at the text's end. */
    ObjectNode lyrics(JsonNode song) {
        ObjectNode root = mapper.createObjectNode();
        ArrayNode lines = root.putArray("lines");
        for (JsonNode line : song.get("lines")) {
            ObjectNode out = lines.addObject();
            String text = line.get("text").asText();
            out.put("line", text);
            out.put("showTime", line.get("notes").get(0).get(1).asLong());
            ObjectNode notes = out.putObject("notes");
            ArrayNode names = notes.putArray("notes");
            ArrayNode indexes = notes.putArray("notesStartIndexes");
            ArrayNode starts = notes.putArray("notesStartTimes");
            ArrayNode ends = notes.putArray("notesEndTimes");
            for (JsonNode n : line.get("notes")) {
                names.add(n.get(0).asText());
                starts.add(n.get(1).asLong());
                ends.add(n.get(2).asLong());
                indexes.add(n.get(3).asInt());
            }
            indexes.add(text.length());
        }
        return root;
    }
}
