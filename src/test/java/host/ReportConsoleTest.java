/*
 * Drives the report console through its text commands on the sample data and checks what it prints
 * in each case. Each test starts from a console opened by openSample, and openWith swaps in a
 * console on a temporary copy of the sample with one piece of text replaced. run feeds
 * newline-separated commands one at a time and returns only what they print. field parses the
 * output of show, and grid parses the output of query. Console state carries over between calls
 * within a test, so earlier sets, sorts and filters stay in force.
 */
package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

/** Drives both plug-ins through the console on the sample data. */
public class ReportConsoleTest {
    /**
     * Relative path, resolved against the working directory, so the tests must run from the folder
     * that holds stubs/data.
     */
    private static final String SAMPLE = "stubs/data/sample.json";
    /** The statuses and date ranges that let every sample row through. */
    private static final String READY = "set bizstatus A\nset planstatus B,C\nset taskstatus A\nset pickstatus A\n"
            + "set bctbegin 2026-12-01\nset bctend 2026-12-31\nset pbtbegin 2026-12-01\nset pbtend 2026-12-31\n"
            + "set petbegin 2026-12-01\nset petend 2026-12-31";

    /**
     * Shared by every console a test opens; run resets it first, so each run returns only the
     * output of its own commands.
     */
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private ReportConsole console;

    @Before
    public void openSample() throws Exception {
        open(SAMPLE);
    }

    /** Opens the report on the sample data with one text of it replaced. */
    private void openWith(String text, String replacement) throws Exception {
        Path data = Files.createTempFile("sample", ".json");
        // String.replace changes every occurrence, and also the start of a longer token, so
        // "orgId": 1 would also alter "orgId": 12; text that is not found leaves the copy equal to
        // the sample.
        Files.write(data, new String(Files.readAllBytes(Paths.get(SAMPLE)), StandardCharsets.UTF_8)
                .replace(text, replacement).getBytes(StandardCharsets.UTF_8));
        open(data.toString());
    }

    private void open(String data) throws Exception {
        // The console loads the data and calls the plug-in's set-up, so a show right after opening
        // reports the plug-in's defaults; the stream is UTF-8 to match the decoding in run.
        console = new ReportConsole(data, new PrintStream(printed, true, "UTF-8"));
    }

    private String run(String commands) throws Throwable {
        printed.reset();
        for (String line : commands.split("\n")) {
            // An exception from any command skips the remaining commands and fails the test; an
            // empty line becomes an empty command, which the console ignores.
            console.run(line);
        }
        return new String(printed.toByteArray(), StandardCharsets.UTF_8);
    }

    private String field(String key) throws Throwable {
        // The match on "key = " keeps a key that is a prefix of another key apart; the result is
        // null when no such line is printed, dates come as yyyy-MM-dd HH:mm:ss and multi-basedata
        // fields as comma-joined ids.
        return Arrays.stream(run("show").split("\n")).filter(l -> l.startsWith(key + " = "))
                .map(l -> l.substring(key.length() + 3)).findFirst().orElse(null);
    }

    /** The grid that the commands print, a map a row. */
    private List<Map<String, String>> grid(String commands) throws Throwable {
        List<String> lines = Arrays.asList(run(commands).split("\n"));
        List<Map<String, String>> rows = new ArrayList<>();
        // When no header is found, this becomes indexOf(null), which is -1 and trips the assertion
        // below.
        int at = lines.indexOf(lines.stream().filter(l -> l.startsWith("columns: ")).findFirst().orElse(null));
        assertTrue("no grid in " + lines, at >= 0);
        String[] names = lines.get(at).substring(9).split(" \\| ");
        for (String line : lines.subList(at + 1, lines.size())) {
            if (line.startsWith("  ")) {
                // The -1 limit keeps trailing empty cells, so "  MO-001 | " gives MO-001 and an
                // empty string, one value per name.
                String[] values = line.substring(2).split(" \\| ", -1);
                Map<String, String> row = new HashMap<>();
                for (int i = 0; i < names.length; i++) {
                    row.put(names[i], values[i]);
                }
                rows.add(row);
            }
        }
        return rows;
    }

    private static List<String> column(List<Map<String, String>> rows, String key) {
        return rows.stream().map(r -> r.get(key)).collect(Collectors.toList());
    }

    @Test
    public void opensWithTheProductionOrganizationAndTheMonthSoFar() throws Throwable {
        // The first eight characters of today are the year, the month and their dashes, so
        // appending 01 gives the first day of the month.
        assertEquals("1", field("orgmul"));
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        for (String range : new String[]{"bct", "pbt", "pet"}) {
            assertEquals(today.substring(0, 8) + "01", field(range + "begin").substring(0, 10));
            assertEquals(today, field(range + "end").substring(0, 10));
        }
        openWith("\"orgId\": 1", "\"orgId\": 2");
        assertEquals("", field("orgmul"));
    }

    @Test
    public void organizationListShowsOnlyPermittedOrganizations() throws Throwable {
        // bos_org has no entry in the console's list columns, so rows print as id | number | name;
        // the set below picks id 3 from that list, and pick reports the id as missing.
        assertEquals("list bos_org:\n  1 | P01 | Plant A\n  2 | S01 | Sales B\n", run("f7 orgmul"));
        assertTrue(run("set orgmul 3").contains("not in the list: 3"));
        openWith("\"userId\": 1", "\"userId\": 2");
        assertTrue(run("f7 orgmul").endsWith("  3 | P02 | Plant C\n"));
    }

    @Test
    public void orderListNeedsAnOrganizationAndShowsItsProductionOrders() throws Throwable {
        assertEquals("tip: 请先录入“生产组织”。\n", run("set orgmul\nclick prodnomul"));
        String list = run("set orgmul 1 2\nclick prodnomul");
        assertTrue(list.startsWith("list pom_mftorder:\n  11 | MO-001 | 1 | C"));
        assertTrue(list.contains("MO-003") && !list.contains("MO-004"));
    }

    @Test
    public void pickedOrdersKeepEachNumberOnceAndTheRowsOfTypeC() throws Throwable {
        // pick takes entry ids; with no field bound to the open list, it hands the rows to the
        // plug-in's close callback, as closing the list would.
        run("click prodnomul\npick 11 12 31 32");
        assertEquals("MO-001;MO-003", field("prodnomul"));
        assertEquals("1;1;2", field("prodrowmul"));
    }

    @Test
    public void typedOrderNumbersAreCheckedAndRewritten() throws Throwable {
        // The plug-in's before-post-back handler sees the value first; the expected tip names only
        // the unknown numbers, and the field stays empty because no part of the value is taken.
        assertEquals("tip: 工单编号（X-9;MO-004）不在可选范围内。\n", run("set prodnomul MO-002，X-9 MO-004"));
        assertEquals("", field("prodnomul"));
        run("set prodnomul MO-003；MO-002/MO-001、MO-002,");
        assertEquals("MO-001;MO-002;MO-003", field("prodnomul"));
        assertEquals("1;1;1;2", field("prodrowmul"));
        assertEquals("tip: 请先录入“生产组织”。\n", run("set orgmul\nset prodnomul MO-001"));
        assertEquals("MO-001;MO-002;MO-003", field("prodnomul"));
    }

    @Test
    public void modulesFillTheirNamesAndClearedOrdersClearTheirRows() throws Throwable {
        run("set modulenomul 113 111");
        assertEquals("Shaft;Bolt", field("modulenamemul"));
        run("set prodnomul MO-001\nset prodnomul");
        assertEquals("", field("prodrowmul"));
    }

    @Test
    public void queryCheckNamesEveryMissingFilterAndTheDateOrder() throws Throwable {
        // A failed verifyQuery makes the console return before printing any grid; the message
        // names each empty required filter in this order.
        assertEquals("message: 请填写完整的查询条件。\n“生产组织”不能为空。\n“业务状态”不能为空。\n“计划状态”不能为空。\n"
                + "“任务状态”不能为空。\n“领料状态”不能为空。\n", run("set orgmul\nquery"));
        // Both planned-finish bounds lie one day before the planned-start bounds set by READY, so
        // both date-order checks are expected to fail.
        String late = run(READY + "\nset petbegin 2026-11-30\nset petend 2026-12-30\nquery");
        assertTrue(late.contains("最早计划完工日期应晚于等于最早计划开工日期。\n最晚计划完工日期应晚于等于最晚计划开工日期。"));
        assertFalse(late.contains("columns:"));
    }

    @Test
    public void querySumsTheWorkInProcessOfTypeCEntries() throws Throwable {
        List<Map<String, String>> rows = grid(READY + "\nquery");
        assertEquals(Arrays.asList("MO-001", "MO-001", "MO-002", "MO-003", "MO-003"), column(rows, "billno"));
        assertEquals(Arrays.asList("M1", "M3", "M1", "M2", "M1"), column(rows, "moduleno"));
        // Amounts print through stripTrailingZeros and toPlainString, so values appear as 1.5 and
        // 6 with no trailing zeros.
        assertEquals(Arrays.asList("6", "6", "3", "1.5", "5"), column(rows, "wipqty"));
        assertEquals(Arrays.asList("15", "20", "3", "2.5", "6"), column(rows, "demandqty"));
        assertEquals(Arrays.asList("14", "20", "3", "2.5", "5"), column(rows, "sendingqty"));
        assertEquals(Arrays.asList("Pump", "Pump", "Valve", "Pump", "Pump"), column(rows, "materialname"));
        assertEquals(Arrays.asList("", "Color: red", "", "", ""), column(rows, "auxproperty"));
    }

    @Test
    public void filtersNarrowTheRows() throws Throwable {
        run(READY);
        assertEquals(Arrays.asList("MO-001", "MO-001", "MO-003", "MO-003"), column(grid("set planstatus C\nquery"), "billno"));
        assertEquals(Arrays.asList("MO-003", "MO-003"), column(grid("set prodnomul MO-003\nquery"), "billno"));
        assertEquals(Arrays.asList("M2"), column(grid("set modulenomul 112\nquery"), "moduleno"));
        // The bound set above persists, so this line restores it before organization 2 is tested
        // alone.
        assertEquals(0, grid("set bctend 2026-12-05\nquery").size());
        assertEquals(0, grid("set bctend 2026-12-31\nset orgmul 2\nquery").size());
    }

    @Test
    public void subtotalsFollowEachModuleAndTheTotalIsHalved() throws Throwable {
        // Worked total: the data rows and the subtotals sum to 6+3+5+14+6+6+1.5+1.5 = 43, and the
        // expected total 21.5 is half of that, which equals 14+6+1.5.
        List<Map<String, String>> rows = grid(READY + "\nset amount addup01\nset showsumrow true\nquery");
        assertEquals(Arrays.asList("", "", "", "合计", "", "合计", "", "合计", "总计"), column(rows, "sumtext"));
        assertEquals(Arrays.asList("M1", "M1", "M1", "M1", "M3", "M3", "M2", "M2", ""), column(rows, "moduleno"));
        assertEquals(Arrays.asList("6", "3", "5", "14", "6", "6", "1.5", "1.5", "21.5"), column(rows, "wipqty"));
    }

    @Test
    public void sortsAndHeadFiltersApplyToTheShownColumns() throws Throwable {
        run(READY);
        String sorted = run("sort wipqty desc\nquery");
        assertTrue(sorted.contains("sortable: orgname, billno, billrow,"));
        assertTrue(sorted.contains("filterable: orgname, billno, billrow,") && sorted.endsWith(", wipqty, allotqty\n"));
        assertEquals(Arrays.asList("6", "6", "5", "3", "1.5"), column(grid("query"), "wipqty"));
        run("set amount addup01");
        assertTrue(run("query").contains("sortable: moduleno, modulename\n"));
        assertEquals(Arrays.asList("M1", "M1", "M1", "M1", "M3", "M3", "M2", "M2"), column(grid("query"), "moduleno"));
        assertEquals(Arrays.asList("M3", "M3", "M2", "M2", "M1", "M1", "M1", "M1"), column(grid("sort moduleno desc\nquery"), "moduleno"));
        // set amount with no value clears the field, and sort with no argument drops the sort;
        // head filters add up, so the next query keeps only rows that pass both filters.
        assertEquals(Arrays.asList("6", "6", "5"), column(grid("set amount\nsort\nfilter wipqty > 4\nquery"), "wipqty"));
        assertEquals(Arrays.asList("Shaft", "Shaft"), column(grid("filter modulename like S%\nquery"), "modulename"));
    }

    @Test
    public void helperColumnsStayHiddenAndSumtextShowsWithTotals() throws Throwable {
        String shown = run(READY + "\nquery").split("\n")[0];
        assertTrue(shown.startsWith("columns: orgname | billno") && shown.endsWith("wipqty | allotqty"));
        // The bars around org, material and module keep them from matching orgname, materialname
        // and modulename.
        for (String helper : new String[]{"| org |", "billrowint", "| material |", "| module |", "hidenuit", "hideauxproperty", "sumtext"}) {
            assertFalse(helper, shown.contains(helper));
        }
        assertTrue(run("set showsumrow true\nquery").startsWith("columns: sumtext | orgname"));
        assertTrue(run("set showsumrow false\nset amount addup01\nquery").startsWith("columns: sumtext | orgname"));
    }

    @Test
    public void plannedStartRangeFiltersThePlannedStart() throws Throwable {
        run(READY);
        assertEquals(Arrays.asList("MO-001", "MO-001", "MO-002"), column(grid("set pbtend 2026-12-05\nquery"), "billno"));
        assertEquals(5, grid("set pbtend 2026-12-06\nquery").size());
    }

    @Test
    public void dateHeadFiltersKeepTheRowsOfTheirDay() throws Throwable {
        run(READY);
        assertEquals(Arrays.asList("MO-002"), column(grid("filter planbegintime = 2026-12-04\nquery"), "billno"));
        // A bare filter clears the earlier head filters; the console splits the line into at most
        // four words, so the date and the time stay one value.
        assertEquals(Arrays.asList("MO-003", "MO-003"), column(grid("filter\nfilter planbegintime > 2026-12-04 12:00:00\nquery"), "billno"));
    }
}
