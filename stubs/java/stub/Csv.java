// Stand-in for the app's REST server (app/network/ApiService.kt), used by the Robolectric tests and
// the start command; never part of the app. Start it with StubServer.start().
// CSV (RFC 4180 quoting) for the exports and the member import.
package stub;

import java.util.ArrayList;
import java.util.List;

final class Csv {
    private Csv() {
    }

    static String write(List<List<String>> rows) {
        StringBuilder s = new StringBuilder();
        for (List<String> row : rows) {
            for (int i = 0; i < row.size(); i++) {
                String cell = row.get(i);
                if (i > 0) s.append(',');
                s.append(cell.matches("(?s).*[\",\r\n].*") ? '"' + cell.replace("\"", "\"\"") + '"' : cell);
            }
            s.append("\r\n");
        }
        return s.toString();
    }

    /** Rows of cells; blank lines are skipped. An unterminated quote is a 480 (bad format). */
    static List<List<String>> parse(String text) {
        List<List<String>> rows = new ArrayList<>();
        List<String> row = new ArrayList<>();
        StringBuilder cell = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (quoted) {
                if (c != '"') cell.append(c);
                else if (i + 1 < text.length() && text.charAt(i + 1) == '"') cell.append(text.charAt(++i));
                else quoted = false;
            } else if (c == '"') quoted = true;
            else if (c == ',') {
                row.add(cell.toString());
                cell.setLength(0);
            } else if (c == '\n' || c == '\r') {
                if (c == '\r' && i + 1 < text.length() && text.charAt(i + 1) == '\n') i++;
                endRow(rows, row, cell);
                row = new ArrayList<>();
            } else cell.append(c);
        }
        if (quoted) throw new Store.Fail(480, "Invalid format: unterminated quote");
        endRow(rows, row, cell);
        return rows;
    }

    private static void endRow(List<List<String>> rows, List<String> row, StringBuilder cell) {
        row.add(cell.toString());
        cell.setLength(0);
        if (row.size() > 1 || !row.get(0).isBlank()) rows.add(row);
    }
}
