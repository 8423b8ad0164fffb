/*
 * Builds the widgets and draws each frame for a vow screen with five pages: the vow list, the
 * component builder, one vow's enhancement, the vow log, and help. The host calls build to get the
 * widgets for the current mode, then calls render and renderTooltip each frame. Any state change
 * runs the host's rebuild Runnable, which in turn calls build again. The list merges the visible
 * premades and the player's custom templates into collapsible sections, and the builder sends the
 * encoded draft to the server. Static hooks pass sync events, notices and debug commands to every
 * live panel. The y-walk over items or layout rows is repeated in build, render and hit-testing,
 * so all of these copies must change together.
 */
package com.drabetro.vowforge.client;

import com.drabetro.vowforge.VowConfig;
import com.drabetro.vowforge.VowForge;
import com.drabetro.vowforge.core.Comp;
import com.drabetro.vowforge.core.Enhance;
import com.drabetro.vowforge.core.Grading;
import com.drabetro.vowforge.core.Penalty;
import com.drabetro.vowforge.core.Premades;
import com.drabetro.vowforge.core.StackCaps;
import com.drabetro.vowforge.core.Tips;
import com.drabetro.vowforge.core.VowSpec;
import com.drabetro.vowforge.net.Net;
import com.drabetro.vowforge.server.VowData;
import com.drabetro.vowforge.server.VowLog;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

public final class VowPanel {
    /**
     * Weak keys let a panel drop out once nothing else references it. Every static hook loops over
     * a copy, so the loop stays valid if the set changes while a callback runs.
     */
    private static final java.util.Set<VowPanel> LIVE =
            java.util.Collections.newSetFromMap(new java.util.WeakHashMap<>());
    /**
     * Supplied by the host and run after every change that alters widgets or their labels. The
     * panel never re-creates its own widgets directly.
     */
    private final Runnable rebuild;
    /** Search boxes for the list and the builder; created once, then repositioned. */
    private EditBox searchBox, bsearchBox;
    private EditBox nameBox;
    /**
     * List filter text. It is kept in step with searchBox by the box's responder, and it feeds
     * both rows() and the items cache key.
     */
    private String search = "";
    private String bsearch = "";
    private Mode mode = Mode.LIST;
    /**
     * Pixel offsets for the list and for all three builder columns. The log page keeps its own
     * offset in lscroll.
     */
    private int scroll, bscroll;

    /** List section key for a premade. */
    static String sectionOf(Premades.Premade pm) {
        // The order of the checks sets the precedence, so a premade that matches several cases
        // lands in the first one. For example, a Heavenly Restriction that is also exclusive goes
        // to "hr". A plain premade at grade 3 gives "g3", and one at grade 0 or 1 gives "starter".
        // "cond" is used only when some condition's enum name starts with "C_".
        if (pm.hrTier() > 0) return "hr";
        if (pm.limitBreak()) return "limit";
        if (pm.exclusive()) return "tech";
        if (!pm.unlock().isEmpty()) return "unlock";
        if (!pm.spec().conditions().isEmpty() && pm.spec().conditions().stream()
                .anyMatch(c -> c.name().startsWith("C_"))) return "cond";
        return pm.requiredGrade() <= 1 ? "starter" : "g" + pm.requiredGrade();
    }

    /** Collapsed list section keys. */
    static final java.util.Set<String> COLLAPSED = new java.util.HashSet<>();
    /**
     * Builder column viewport. It starts 36 px below the panel top and ends 56 px above the
     * bottom, which leaves the bottom bar at h-38 and the balance line drawn at by-14 clear of the
     * columns.
     */
    private int colTop() { return lastY + 36; }
    private int colBottom() { return lastY + lastH - 38 - 18; }
    /**
     * All three columns share one offset, so the tallest column sets the limit. Example: columns
     * of 300, 180 and 240 px with a 200 px viewport give max(0, 300-200) = 100.
     */
    private int maxBScroll() {
        int n = 0;
        for (int k = 0; k < 3; k++) {
            int hh = 0;
            for (Object o : layout(k)) hh += lh(o);
            n = Math.max(n, hh);
        }
        return Math.max(0, n - (colBottom() - colTop()));
    }
    /**
     * Builder column index (0, 1 or 2) of the component or sub-header last hovered. renderTooltip
     * reads it for the column-full and collapse texts.
     */
    private int hoveredKind;
    /**
     * Carries over between frames: the list background accent takes the section color of the last
     * hovered row.
     */
    private int hoverAccent = VStyle.PACT;
    /** Mouse position override relative to the panel; -1 = off. */
    static int DBG_MX = -1, DBG_MY = -1;

    /** Sync version: cached rows/grouping rebuild only when it bumps. */
    static int VER;

    private enum Mode { LIST, BUILD, ENHANCE, LOG, HELP }

    /** Source of the vow being enhanced. */
    private String enhSrc = "";

    // builder state
    private final LinkedHashMap<Comp, Integer> picked = new LinkedHashMap<>();
    private final EnumMap<Comp, Integer> mags = new EnumMap<>(Comp.class);
    /**
     * Geometry stored by build and render. Scroll limits, viewports and tooltip edges are derived
     * from it between calls.
     */
    private int lastX, lastY, lastW, lastH;
    private String name = "";
    /**
     * Empty when the draft is a new vow; otherwise the id of the template being edited. It is sent
     * with SAVE_TEMPLATE and chooses the Save button label and the builder header.
     */
    private String editId = "";
    private Comp hovered;
    private Row hoveredRow;
    private Sub hoveredSub;
    private String hoveredSection;
    private VowFx.Page lastPage;
    private Mode lastMode;

    /**
     * src is "p:" plus a premade id or "c:" plus a template source. templateId is null for
     * premades.
     */
    private record Row(String src, String templateId, VowSpec spec, String tag, String flavor, boolean custom) {}

    private VButton saveBtn;

    private static final int ENTRY_H = 36;
    private static final int SECTION_H = 16;
    private static final int ROW = 19;      // builder component row height
    private static final int HEADER_H = 18; // list section header height
    private static final int ROW_H = 24;    // list vow row height

    /**
     * Adding the panel to LIVE is what lets the static hooks reach it.
     */
    public VowPanel(Runnable rebuild) {
        this.rebuild = rebuild;
        LIVE.add(this);
    }

    /** Prefill a sample draft and open the builder. */
    static void debugOpenBuilder() {
        for (VowPanel p : new java.util.ArrayList<>(LIVE)) {
            p.picked.clear();
            // Each part goes into both picked and mags, so the sliders show the same value as the
            // picked entry.
            p.picked.put(Comp.GLASS_BODY, 60); p.mags.put(Comp.GLASS_BODY, 60);
            p.picked.put(Comp.AMPLIFIED_OUTPUT, 40); p.mags.put(Comp.AMPLIFIED_OUTPUT, 40);
            p.picked.put(Comp.C_WOUNDED, 50); p.mags.put(Comp.C_WOUNDED, 50);
            p.name = "Sample Oath"; p.editId = "";
            p.mode = Mode.BUILD; p.rebuild.run();
        }
    }

    static void debugHelp() {
        for (VowPanel p : new java.util.ArrayList<>(LIVE)) {
            p.mode = Mode.HELP; p.rebuild.run();
        }
    }

    /** Force the vow list (dismisses help). */
    static void debugList() {
        for (VowPanel p : new java.util.ArrayList<>(LIVE)) {
            // Clearing confirm drops any pending second-click confirmation, such as Discard? or
            // Sure?.
            p.mode = Mode.LIST; p.confirm = null; p.rebuild.run();
        }
    }

    /** Set the list/builder search fields (like typing) and render. */
    static void debugSearch(String list, String builder) {
        for (VowPanel p : new java.util.ArrayList<>(LIVE)) {
            // Fields are assigned directly before the boxes are updated. The later rebuild redraws
            // the list from the new text without resetting scroll.
            p.search = list; p.bsearch = builder;
            if (p.searchBox != null) p.searchBox.m_94144_(list);
            if (p.bsearchBox != null) p.bsearchBox.m_94144_(builder);
            p.rebuild.run();
        }
    }

    /** Inject a status notice. */
    static void debugNotice(int kind, String text) {
        for (VowPanel p : new java.util.ArrayList<>(LIVE)) p.notice(kind, text);
    }

    /** Scroll the list by about N pixels. */
    static void debugScroll(int px) {
        for (VowPanel p : new java.util.ArrayList<>(LIVE)) {
            // Each scroll(-1) is a full wheel notch toward the bottom, not a pixel step. For px =
            // 40 that is 40/19 = 2 steps: 48 px in the list (2 × ROW_H) or 76 px in the builder (2
            // × ROW × 2).
            for (int i = 0; i < px / ROW; i++) p.scroll(-1);
        }
    }

    /** Open the enhancement page for a vow source. */
    static void debugEnhance(String src) {
        for (VowPanel p : new java.util.ArrayList<>(LIVE)) {
            p.enhSrc = src;
            p.mode = Mode.ENHANCE;
            p.rebuild.run();
        }
    }

    private final List<VButton> lastButtons = new ArrayList<>();
    private long lastRenderMs;

    // only panels rendered within the last second take the notice
    static boolean onNotice(int kind, String text) {
        // The caller learns whether any recently drawn panel took the notice. Hidden or stale
        // panels (no render within 1000 ms) are skipped.
        boolean any = false;
        long now = System.currentTimeMillis();
        for (VowPanel p : new java.util.ArrayList<>(LIVE)) {
            if (now - p.lastRenderMs < 1000) { p.notice(kind, text); any = true; }
        }
        return any;
    }

    private void notice(int kind, String text) {
        status = text;
        // Kind 1 shows red and kind 2 gold; every other kind, including 3, shows green.
        statusColor = kind == 1 ? VStyle.RED : kind == 2 ? VStyle.GOLD : VStyle.GREEN;
        statusAt = System.currentTimeMillis();
        // release save-lock
        if (saving) {
            // A pending save ends on kind 3 (back to the list) or kind 1 (stays in the builder
            // with the draft kept). Any other kind leaves saving set until render's 5 s timeout
            // clears it.
            if (kind == 3) { saving = false; mode = Mode.LIST; rebuild.run(); }
            else if (kind == 1) { saving = false; rebuild.run(); }
        }
    }

    private String status = ""; private int statusColor = VStyle.GREEN;
    private long statusAt;
    private void flash(String text, int color) { status = text; statusColor = color; statusAt = System.currentTimeMillis(); }
    /**
     * The toast is live for 5000 ms after flash or notice; an empty status is never live.
     */
    private boolean statusLive() { return !status.isEmpty() && System.currentTimeMillis() - statusAt < 5000; }

    /**
     * Set by save() and cleared by notice kinds 1 and 3, by openBuilder, or by render's timeout.
     * While it is set, Save stays disabled and a second send is blocked.
     */
    private boolean saving;
    private long savingAt;
    /**
     * Encoded draft taken when the builder opens. The Back button compares the current encoding
     * against it to decide whether to ask before discarding. copyToBuilder clears it.
     */
    private String draftBase = "";

    /**
     * VER is bumped before the panels refresh, so each panel's items() key changes and the list is
     * rebuilt from the newly synced data.
     */
    static void onSyncedAll() {
        VER++;
        for (VowPanel p : new java.util.ArrayList<>(LIVE)) p.onSynced();
    }

    private void onSynced() {
        confirm = null;
        // The builder is not rebuilt on sync, so the draft widgets are not re-created mid-edit.
        // Only Save's enabled state and reason are checked again against the new data.
        if (mode != Mode.BUILD) rebuild.run();
        else updateSave();
    }

    public void onHidden() {
        confirm = null;
        // The log page is paired with a server subscription: closing it here sends LOG_CLOSE,
        // matching the LOG_OPEN sent by openLog and by renderLog's polling.
        if (mode == Mode.LOG) { send(Net.Kind.LOG_CLOSE, "", ""); mode = Mode.LIST; }
    }

    /** Client font. */
    private net.minecraft.client.gui.Font font() {
        return net.minecraft.client.Minecraft.m_91087_().f_91062_;
    }

    /** Confirm state: key + timestamp, auto-clears after CONFIRM_MS. */
    private String confirm;
    private long confirmAt;
    static final long CONFIRM_MS = 3000;
    private void ask(String key) { confirm = key; confirmAt = System.currentTimeMillis(); }

    // ---------------------------------------------------------------- LIST

    /** Section accent colors. */
    private static final int C_STARTER = 0xFFC8D2E0, C_GRADE = 0xFFF3AEBC, C_HR = 0xFFF3D27A,
            C_COND = 0xFFFFB86B, C_TECH = 0xFFB49CFF, C_UNLOCK = 0xFFFF9CD8, C_LIMIT = 0xFFFF6B4A;

    /** Cached vow items + the key they were built at. */
    private List<Item> itemsCache;
    /**
     * Long.MIN_VALUE is only the starting value; itemsCache == null also forces the first build.
     */
    private long itemsKey = Long.MIN_VALUE;

    /** Section header or a vow row, in render order. */
    private record Item(String key, String title, int color, int count, Row row, int alt) {}

    private List<Item> items() {
        // skip rebuild when sync, collapse, enhancement state or search hasn't changed
        long key = ((long) VER << 32)
                ^ ((long) COLLAPSED.hashCode() * 31)
                ^ EnhClient.state.hashCode()
                ^ ((long) search.hashCode() * 1000003L);
        if (itemsCache == null || key != itemsKey) {
            itemsCache = itemsUncached();
            itemsKey = key;
        }
        return itemsCache;
    }

    /**
     * Sorts the rows into sections and flattens them into header, row and placeholder items in
     * render order.
     */
    private List<Item> itemsUncached() {
        List<Row> rows = rows();
        LinkedHashMap<String, List<Row>> sec = new LinkedHashMap<>();
        // active bucket first
        String[] order = {"active", "custom", "starter", "g2", "g3", "g4", "g5", "g6", "g7", "hr", "cond", "tech", "limit", "unlock"};
        for (String k : order) sec.put(k, new java.util.ArrayList<>());
        for (Row r : rows) {
            // An active vow goes to "active" whatever its origin; otherwise customs go to "custom"
            // and premades to their section. substring(2) strips the "p:" prefix.
            String k = ClientHooks.isActive(r.src) ? "active"
                    : r.custom ? "custom" : sectionOf(Premades.get(r.src.substring(2)));
            sec.computeIfAbsent(k, kk -> new java.util.ArrayList<>()).add(r);
        }
        List<Item> out = new java.util.ArrayList<>();
        for (var e : sec.entrySet()) {
            String k = e.getKey();
            List<Row> l = e.getValue();
            // Empty sections are skipped. The exception is "custom" and "active" while no search
            // is typed: they stay visible with a placeholder line.
            if (l.isEmpty() && (!search.isBlank() || (!k.equals("custom") && !k.equals("active")))) continue;
            // Sorting on a boolean puts false first, so rows that are not active and have an unmet
            // requirement sink to the bottom. List.sort is stable, so the other rows keep their
            // original order.
            l.sort(java.util.Comparator.comparing(
                    (Row row) -> ClientCompat.requirement(row.src, row.spec) != null
                            && !ClientHooks.isActive(row.src)));
            String title = switch (k) {
                case "active" -> "ACTIVE";
                case "custom" -> "CUSTOM";
                case "starter" -> "STARTER / UNIVERSAL";
                case "hr" -> "HEAVENLY RESTRICTION";
                case "cond" -> "CONDITIONAL";
                case "tech" -> "TECHNIQUE";
                case "limit" -> "LIMIT BREAK";
                case "unlock" -> "UNLOCKED";
                // Only the "g2".."g7" keys reach this branch. The digit after "g" indexes
                // Comp.GRADES, for example "g4" gives GRADES[4].
                default -> "GRADE-LOCKED · " + Comp.GRADES[Integer.parseInt(k.substring(1))].toUpperCase(Locale.ROOT);
            };
            int color = switch (k) {
                case "active" -> VStyle.GREEN;
                case "custom" -> VStyle.BLUE;
                case "starter" -> C_STARTER;
                case "hr" -> C_HR;
                case "cond" -> C_COND;
                case "tech" -> C_TECH;
                case "limit" -> C_LIMIT;
                case "unlock" -> C_UNLOCK;
                default -> C_GRADE;
            };
            // Header item: row is null and count is the section size. A count of 0 or more marks
            // it as a clickable header in buildList and renderList.
            out.add(new Item(k, title, color, l.size(), null, 0));
            // Collapsing is ignored while a search is typed, so matches inside collapsed sections
            // still show.
            if (COLLAPSED.contains(k) && search.isBlank()) continue;
            int alt = 0;
            // alt numbers the rows within a section for the zebra striping in entry().
            for (Row r : l) out.add(new Item(k, title, color, 0, r, alt++));
            // placeholder line for an empty custom/active bucket
            if (l.isEmpty()) out.add(new Item(k,
                    k.equals("custom") ? "None yet. Use \"+ Create New Vow\" to forge your own."
                            : "No vow active. Activate one below (max " + ClientHooks.maxVows + ").",
                    color, -1, null, 0));
        }
        // The list can only be empty here when a search removed everything, because the custom and
        // active placeholders are skipped during a search.
        if (out.isEmpty() && !search.isBlank()) out.add(new Item("none",
                "No vow matches \"" + search.trim() + "\". Search looks at names, tags and component names.",
                VStyle.MUTED, -1, null, 0));
        return out;
    }

    /** Premade vow rows, then custom templates. */
    private List<Row> rows() {
        List<Row> out = new java.util.ArrayList<>();
        // only premades the server made visible
        for (Premades.Premade pm : Premades.ALL.values()) {
            if (!ClientHooks.visible.contains(pm.id())) continue;
            // Tag precedence: Heavenly tier, then unlock, then the technique name, then the grade
            // name above grade 1, then inspiredBy. The tier is capped at 3 for the roman numeral;
            // index 0 is never reached because hrTier > 0.
            String tag = pm.hrTier() > 0
                    ? "Heavenly " + new String[]{"", "I", "II", "III"}[Math.min(3, pm.hrTier())]
                    : !pm.unlock().isEmpty() ? "unlock"
                    : pm.exclusive() ? pm.techName()
                    : pm.requiredGrade() > 1 ? Comp.GRADES[pm.requiredGrade()] : pm.inspiredBy();
            out.add(new Row("p:" + pm.id(), null, pm.spec(), tag, pm.flavor(), false));
        }
        for (ClientHooks.Entry t : ClientHooks.templates) {
            out.add(new Row("c:" + t.src(), t.src(), t.spec(), "custom", "", true));
        }
        if (!search.isBlank()) out.removeIf(r -> !matches(r));
        return out;
    }

    /**
     * Case-insensitive substring test of the trimmed query against the vow name, tag, flavor and
     * the title of each component. rows() calls it only when the search is not blank.
     */
    private boolean matches(Row r) {
        String q = search.trim().toLowerCase(Locale.ROOT);
        if (r.spec.name.toLowerCase(Locale.ROOT).contains(q) || r.tag.toLowerCase(Locale.ROOT).contains(q)
                || r.flavor.toLowerCase(Locale.ROOT).contains(q)) return true;
        for (Comp c : r.spec.parts.keySet()) {
            if (c.title.toLowerCase(Locale.ROOT).contains(q)) return true;
        }
        return false;
    }

    /**
     * Row 24 px, placeholder 14 px, header 18 px. The header's clickable strip is SECTION_H-1 and
     * its drawn box HEADER_H-3, both 15 px.
     */
    private static int itemH(Item it) {
        return it.row != null ? ROW_H
                : it.count < 0 ? 14 : HEADER_H;
    }

    private int listHeight(List<Item> items) {
        // The starting 4 px covers the 2 px top inset that the item loops start from, plus 2 px of
        // bottom slack.
        int h = 4;
        for (Item it : items) h += itemH(it);
        return h;
    }

    private int viewTop() { return lastY + 44; }
    private int viewH() { return lastH - 44 - 8; }
    /**
     * Example: items totalling 500 px in a 300 px tall panel give viewH 248 and a limit of 252.
     */
    private int maxScroll() { return Math.max(0, listHeight(items()) - viewH()); }

    /**
     * Only the sign of delta is used; a positive value (wheel up) lowers the offset. One notch is
     * 36 px in the log, 38 px in the builder and 24 px in the list. The log needs no rebuild
     * because its rows are drawn each frame with no per-row widgets. Always returns true, so the
     * event is consumed.
     */
    public boolean scroll(double delta) {
        if (mode == Mode.LOG) {
            lscroll = Mth.m_14045_(lscroll - (int) Math.signum(delta) * LOG_ROW * 3, 0, maxLogScroll());
            return true;
        }
        if (mode == Mode.BUILD) {
            int old = bscroll;
            bscroll = Mth.m_14045_(bscroll - (int) Math.signum(delta) * ROW * 2, 0, maxBScroll());
            if (old != bscroll) rebuild.run();
            return true;
        }
        int old = scroll;
        scroll = Mth.m_14045_(scroll - (int) Math.signum(delta) * ROW_H, 0, maxScroll());
        if (old != scroll) rebuild.run();
        return true;
    }

    /** Widgets for the current page; search box first on list and builder. */
    public List<AbstractWidget> build(int x, int y, int w, int h) {
        // Geometry is stored first because the page builders read viewTop, colTop and colBottom
        // from it.
        lastX = x; lastY = y; lastW = w; lastH = h;
        List<AbstractWidget> out = mode == Mode.LIST ? buildList(x, y, w, h)
                : mode == Mode.ENHANCE ? buildEnhance(x, y, w, h)
                : mode == Mode.LOG ? buildLog(x, y, w, h)
                : mode == Mode.HELP ? buildHelp(x, y, w, h) : buildBuilder(x, y, w, h);
        if (mode == Mode.LIST || mode == Mode.BUILD) {
            // Inserted at index 0, at the same x, y and width that render uses for searchFrame, so
            // the box sits inside its drawn frame.
            out.add(0, searchBox(mode == Mode.BUILD, x + w - 152, y + 6, 142));
        }
        // renderTooltip scans this list to explain disabled buttons under the mouse.
        lastButtons.clear();
        for (AbstractWidget wd : out) if (wd instanceof VButton b) lastButtons.add(b);
        return out;
    }

    private List<AbstractWidget> buildList(int x, int y, int w, int h) {
        List<AbstractWidget> out = new java.util.ArrayList<>();
        // top actions.
        int btn = 118;
        out.add(new VButton(x + w - btn - 8, y + 22, btn, 16, "+ Create New Vow", VStyle.PACT,
                () -> openBuilder(null)));
        out.add(new VButton(x + w - btn - 8 - 64, y + 22, 58, 16, "Pacts", 0xFFB49CFF,
                () -> net.minecraft.client.Minecraft.m_91087_().m_91152_(
                        new PactScreen(net.minecraft.client.Minecraft.m_91087_().f_91080_))));
        out.add(new VButton(x + w - btn - 8 - 64 - 64, y + 22, 58, 16, "Vow Log", 0xFF9CC8FF,
                this::openLog));
        out.add(new VButton(x + w - btn - 8 - 64 - 64 - 22, y + 22, 18, 16, "?", VStyle.TEXT_DIM,
                () -> { mode = Mode.HELP; rebuild.run(); }));
        // reveal button.
        if (ClientHooks.active.stream().anyMatch(e -> e.spec().has(Comp.C_REVEALED))) {
            out.add(new VButton(x + w - btn - 8 - 64 - 64 - 22 - 64, y + 22, 58, 16, "Reveal", C_HR,
                    () -> send(Net.Kind.REVEAL, "", "")));
        }

        List<Item> items = items();
        // Items may have shrunk since the last build, so the offset is bounded again before
        // placing widgets.
        scroll = Mth.m_14045_(scroll, 0, maxScroll());
        int top = viewTop(), bottom = top + viewH();
        boolean full = ClientHooks.active.size() >= ClientHooks.maxVows;
        boolean locked = ClientHooks.lockSecondsLeft() > 0;
        int yy = 2;
        for (Item it : items) {
            int ry = top + yy - scroll;
            yy += itemH(it);
            // Items partly outside the viewport get no widgets. renderList skips exactly the same
            // items, so drawn rows and buttons stay paired.
            if (ry < top || ry + itemH(it) - 2 > bottom) continue;
            if (it.row == null) {
                if (it.count >= 0) {
                    String key = it.key;
                    out.add(new HeaderButton(x + 8, ry, w - 26, SECTION_H - 1,
                            () -> { if (!COLLAPSED.remove(key)) COLLAPSED.add(key); rebuild.run(); }));
                }
                continue;
            }
            Row r = it.row;
            int bx = x + w - 22;
            int by = ry + 3;
            boolean act = ClientHooks.isActive(r.src);
            // Custom rows get Delete and Edit at the far right. bx then moves 94 px left so the
            // Copy, Enhance, Dissolve or Activate buttons sit beside them.
            if (r.custom) {
                String delKey = "x:" + r.templateId;
                // First click arms "x:"+templateId and relabels the button Sure?; a second click
                // within CONFIRM_MS sends DELETE_TEMPLATE.
                VButton del = new VButton(bx - 46, by, 46, 16, delKey.equals(confirm) ? "Sure?" : "Delete", VStyle.RED, () -> {
                    if (delKey.equals(confirm)) {
                        send(Net.Kind.DELETE_TEMPLATE, r.templateId, "");
                        confirm = null;
                    } else ask(delKey);
                    rebuild.run();
                });
                // Delete and Edit stay disabled while the vow is active; disabledReason supplies
                // the tooltip text.
                del.f_93623_ = !act;
                del.disabledReason = "Dissolve the vow before deleting it.";
                out.add(del);
                VButton edit = new VButton(bx - 46 - 44, by, 40, 16, "Edit", VStyle.BLUE, () -> openBuilder(r));
                edit.f_93623_ = !act;
                edit.disabledReason = "Dissolve the vow before editing it.";
                out.add(edit);
                bx -= 94;
            }
            // Active vows hide copy.
            if (!act) {
                VButton cp = new VButton(bx - 64 - 44, by, 40, 16, "Copy", VStyle.TEXT_DIM, () -> copyToBuilder(r));
                // allMatch is true for an empty part map, so a spec with no parts is also treated
                // as premade-only and cannot be copied.
                boolean po = r.spec.parts.keySet().stream().allMatch(Comp::premadeOnly);
                // Copy needs at least one part that is not premade-only and a free slot under
                // VowData.MAX_TEMPLATES.
                cp.f_93623_ = !po && ClientHooks.templates.size() < VowData.MAX_TEMPLATES;
                cp.disabledReason = po ? "Made only of premade-only parts; can't be copied."
                        : "You already keep 12 custom vows (the maximum). Delete one first.";
                out.add(cp);
            }
            // Active: Enhance and Dissolve.
            if (act) {
                String key = "d:" + r.src;
                int el = EnhClient.levelOf(r.src);
                // Enhance is offered when no vow is enhanced yet or this vow already has levels. A
                // pending requirement in the enhancement state also hides it, unless this vow
                // already has levels. Example: another vow at +2 and this one at 0 gives no
                // button.
                boolean canEnh = EnhClient.state.src().isEmpty() || el > 0;
                if (canEnh && (EnhClient.state.req().isEmpty() || el > 0)) {
                    out.add(new VButton(bx - 64 - 58, by, 54, 16, el > 0 ? "+" + el : "Enhance", 0xFFE06CFF, () -> {
                        enhSrc = r.src;
                        confirm = null;
                        mode = Mode.ENHANCE;
                        rebuild.run();
                    }));
                }
                // With levels (el > 0), the armed label warns that the levels will be lost and the
                // button turns red.
                out.add(new VButton(bx - 64, by, 64, 16,
                        key.equals(confirm) ? (el > 0 ? "Lose +" + el + "?" : "Confirm?") : "Dissolve",
                        el > 0 ? VStyle.RED : VStyle.GOLD, () -> {
                    if (key.equals(confirm)) {
                        send(Net.Kind.DISSOLVE, r.src, "");
                        confirm = null;
                    } else ask(key);
                    rebuild.run();
                }));
                // Active rows stop here and get no Activate button.
                continue;
            }
            String req = ClientCompat.requirement(r.src, r.spec);
            boolean reqUnmet = req != null;
            VButton b = new VButton(bx - 64, by, 64, 16, reqUnmet ? "Locked" : "Activate",
                    reqUnmet ? VStyle.MUTED : VStyle.GREEN, () -> send(Net.Kind.ACTIVATE, r.src, ""));
            var pmv = r.src.startsWith("p:") ? Premades.get(r.src.substring(2)) : null;
            // Premades are checked with their own validate; customs with the spec's validate.
            String verr = pmv != null ? pmv.validate() : r.spec.validate();
            // Activate is enabled only when the requirement is met, the vow limit is not reached,
            // the forge is not locked and validation passed.
            b.f_93623_ = !reqUnmet && !full && !locked && verr == null;
            // The reasons follow the same priority as the checks above; null when the button is
            // enabled.
            b.disabledReason = reqUnmet ? ClientCompat.requirement(r.src, r.spec)
                    : full ? "You hold " + ClientHooks.active.size() + "/" + ClientHooks.maxVows + " vows (your grade's limit). Dissolve one first."
                    : locked ? "Forge locked: " + ClientHooks.mmss(ClientHooks.lockMillisLeft()) + " left (you broke or dissolved a vow recently)."
                    : verr != null ? "Needs edits: " + verr : null;
            out.add(b);
        }
        return out;
    }

    /** Category header row in a builder column. */
    record Sub(String cat, int n) {}

    /** Collapsed categories inside builder columns, keyed "kind:category". */
    static final java.util.Set<String> BCOLLAPSED = new java.util.HashSet<>();

    /** Render order for categories. */
    private static final java.util.List<String> CAT_ORDER = java.util.List.of(
            "CE", "Damage", "Defense", "Mobility", "Recovery", "Oaths", "Exposure",
            "Technique / Domain", "Body / Affliction", "Environment", "Celestial", "Realm",
            "Combat", "Stance", "CE / Technique", "Allies", "Domain", "Black Flash", "Grade-locked");

    /** Builder column: 0 restriction, 1 condition, 2 benefit. */
    static int kind(Comp c) {
        // Conditions are tested first, so a condition flagged as a restriction still goes to
        // column 1.
        return c.isCondition() ? 1 : c.restriction ? 0 : 2;
    }

    /** Sub-header label by mechanic channel. */
    static String cat(Comp c) {
        // Checked in order: Black Flash tiers, then components whose channel is another component
        // (grade-locked tiers), then conditions by group. Everything else is a restriction or
        // benefit group, with "Technique / Domain" as the fallback.
        if (c.isBlackFlashTier()) return "Black Flash";
        // higher tiers of another component's channel
        if (c.channel() != c) return "Grade-locked";
        if (c.isCondition()) return switch (c) {
            case C_WOUNDED, C_UNTOUCHED, C_BURNING, C_AFFLICTED -> "Body / Affliction";
            case NIGHTBOUND, SUNBOUND, C_STORM, C_DEPTHS, C_THUNDER, C_FROST,
                    C_SCORCHED, C_HIGH_GROUND, C_SUBMERGED, C_AIRBORNE -> "Environment";
            case C_FULL_MOON, C_NEW_MOON, C_TWILIGHT -> "Celestial";
            case C_NETHER, C_END, C_MISSION, C_OVERWORLD -> "Realm";
            case C_RETALIATION, C_COMBO, C_AFTERGLOW, C_EXORCIST, C_DUELIST,
                    C_BLACK_FLASH_TAKEN, C_GIANT_SLAYER, C_CHAIN, C_SURROUNDED,
                    C_FIRST_STRIKE, C_FROM_BEHIND -> "Combat";
            case C_ROOTED, C_HIDDEN_STANCE, C_EMPTY_HANDS, C_LONE_WOLF, C_CURSED_TOOL -> "Stance";
            case C_FUMES, C_REVEALED, C_BRIMMING, C_RCT_ACTIVE, C_COOLDOWN,
                    C_SIMPLE_DOMAIN -> "CE / Technique";
            case C_SHIKIGAMI, C_PARTNER, C_BOND_RANGE -> "Allies";
            default -> "Domain";
        };
        return switch (c) {
            case HEAVY_TOLL, SHALLOW_RESERVE, DEEP_RESERVE, EFFICIENT_FLOW, CE_SIPHON,
                    LEAKING, STILL_REGEN -> "CE";
            case AMPLIFIED_OUTPUT, FRAIL_STRIKES, HEAVY_FISTS, EXECUTIONER, BLOOD_FRENZY,
                    PHYSICAL_PRIME, BLACK_FLASH_AFFINITY, HEAVY_LIMBS, FLURRY, BACKLASH, UNARMED_OATH -> "Damage";
            case GLASS_BODY, HARDENED_BODY, BRITTLE_GUARD, IRON_SKIN, MARKED_PREY,
                    INSECT_ARMOR, STEADFAST, LIFE_TOLL, VITALITY, HEALTH_CAP, NO_GUARD -> "Defense";
            case LEADEN_STEP, FLEET, SPRING_STEP, EXHAUSTING_CASTS, NO_SPRINT, GROUNDED -> "Mobility";
            case SLOW_RECOVERY, SWIFT_RECOVERY, WITHERED_HEALING, NO_REVERSAL,
                    REVERSE_FLOW, SECOND_WIND, VAMPIRIC_STRIKES -> "Recovery";
            case NO_CURSED_TOOLS, ANCHORED, MORTAL_OATH, FLEETING -> "Oaths";
            case VEILED_EYES, CURSE_MAGNET, ANNOUNCE -> "Exposure";
            default -> "Technique / Domain";
        };
    }

    /** Builder sub-header row height. */
    private static final int SUB_H = 13;

    /**
     * Related groups share a color, such as CE with CE / Technique and Damage with Combat. Unknown
     * names use MUTED.
     */
    static int catColor(String cat) {
        return switch (cat) {
            case "CE", "CE / Technique" -> 0xFF6FD3FF;
            case "Damage", "Combat" -> 0xFFFF6B6B;
            case "Defense" -> 0xFFB0B8C8;
            case "Mobility" -> 0xFF7CF29C;
            case "Recovery", "Body / Affliction" -> 0xFF9CFF6B;
            case "Oaths" -> 0xFFFF4FA3;
            case "Exposure" -> 0xFFFFD84F;
            case "Environment" -> 0xFF5FE3B0;
            case "Celestial" -> 0xFFC9B6FF;
            case "Realm" -> 0xFFFF8C3A;
            case "Stance" -> 0xFFE0C08C;
            case "Allies" -> 0xFF8CB8FF;
            case "Domain", "Technique / Domain" -> 0xFFB49CFF;
            case "Black Flash" -> 0xFFE04848;
            default -> VStyle.MUTED;
        };
    }

    /** One-line tooltip for a hovered sub-header. */
    static String catHint(String cat) {
        return switch (cat) {
            case "CE" -> "Cursed-energy costs, reserve size and regeneration.";
            case "Damage" -> "Outgoing damage, melee and technique.";
            case "Defense" -> "Damage taken, health and guarding.";
            case "Mobility" -> "Movement: speed, sprinting and jumping.";
            case "Recovery" -> "Healing, Reverse Cursed Technique and cooldowns.";
            case "Oaths" -> "Binding promises. Most of these BREAK the vow (full break penalty) if you violate them.";
            case "Exposure" -> "You become easier to find, read or hunt.";
            case "Technique / Domain" -> "Technique casts, Domain and Simple Domain.";
            case "Body / Affliction" -> "Your own body's state: health, burning, poison and other harmful effects.";
            case "Environment" -> "Weather, biome, height and terrain around you.";
            case "Celestial" -> "Moon phase and the hours of dusk and dawn.";
            case "Realm" -> "Which world you are in: Overworld, Nether, End or a Jujutsu Slop mission.";
            case "Black Flash" -> "High-grade Black Flash tiers: more rolls (~0.2 % each) or a bigger x4.0 multiplier. One per vow; all vows together cap at +6 rolls and x4.8.";
            case "Combat" -> "Things that must happen in the fight first. Fleeting windows give more points.";
            case "Stance" -> "How you hold yourself: standing still, sneaking, what's in your hand.";
            case "CE / Technique" -> "Your cursed energy level and technique state.";
            case "Allies" -> "Shikigami, summons and pact partners near you.";
            case "Domain" -> "Domain Expansion: yours, an enemy's, or the moments after.";
            default -> "Higher-tier versions of the components above (stack in the same channel).";
        };
    }

    /** Category bands holding component rows. */
    static List<Object> layout(int kind) {
        // Reads the static BFILTER and BPICK, so callers set both first; buildBuilder and
        // renderBuilder do so. Picked components pass the filter even when they do not match, so
        // they stay visible while searching. The filter also matches the category name, and
        // premade-only components are left out entirely.
        Map<String, List<Comp>> g = new java.util.TreeMap<>(
                java.util.Comparator.comparingInt(CAT_ORDER::indexOf));
        String q = BFILTER.trim().toLowerCase(Locale.ROOT);
        for (Comp c : Comp.values()) {
            if (!c.premadeOnly() && kind(c) == kind
                    && (q.isEmpty() || BPICK.contains(c)
                        || c.title.toLowerCase(Locale.ROOT).contains(q)
                        || c.desc.toLowerCase(Locale.ROOT).contains(q)
                        || ClientCompat.cat(c).toLowerCase(Locale.ROOT).contains(q)))
                g.computeIfAbsent(ClientCompat.cat(c), k -> new java.util.ArrayList<>()).add(c);
        }
        List<Object> out = new java.util.ArrayList<>();
        for (var cg : g.entrySet()) {
            cg.getValue().sort(
                    java.util.Comparator.comparingInt((Comp c) -> c.grade));
            out.add(new Sub(cg.getKey(), cg.getValue().size()));
            // A collapsed band still emits its Sub header but no rows, unless a filter is typed.
            if (!q.isEmpty() || !BCOLLAPSED.contains(kind + ":" + cg.getKey())) out.addAll(cg.getValue());
        }
        return out;
    }

    /**
     * Component rows take ROW (19) px and sub-headers SUB_H (13) px; every y-walk over layout uses
     * this.
     */
    static int lh(Object o) { return o instanceof Comp ? ROW : SUB_H; }

    /** Builder search text and picked parts, read by layout. */
    static String BFILTER = "";
    static Set<Comp> BPICK = Set.of();

    /**
     * Resets the whole draft, the save lock and any pending confirm. When editing, it loads the
     * name, the template id and the parts; mags gets only the components that have a magnitude.
     * draftBase is taken after loading, so Back sees no changes until the player edits something.
     */
    private void openBuilder(Row existing) {
        picked.clear();
        mags.clear();
        name = "";
        editId = "";
        saving = false; confirm = null;
        if (existing != null) {
            name = existing.spec.name;
            editId = existing.templateId;
            picked.putAll(existing.spec.parts);
            existing.spec.parts.forEach((c, m) -> { if (c.hasMagnitude()) mags.put(c, m); });
        }
        draftBase = spec().encode();
        mode = Mode.BUILD;
        bscroll = 0;
        rebuild.run();
    }

    /** Opens a new draft with the row's parts; premade-only parts are left out. */
    private void copyToBuilder(Row r) {
        openBuilder(null);
        String nm = r.spec.name.trim() + " (copy)";
        name = nm.length() > VowSpec.MAX_NAME ? nm.substring(0, VowSpec.MAX_NAME) : nm;
        int dropped = 0;
        for (var e : r.spec.parts.entrySet()) {
            Comp c = e.getKey();
            if (c.premadeOnly()) { dropped++; continue; }
            // Example: a stored 80 with min 10 and grade max 50 gives min(80, max(10, 50)) = 50.
            // Components without a magnitude get 0.
            int m = c.hasMagnitude()
                    ? Math.min(e.getValue(), Math.max(c.min, Grading.maxFor(c, ClientHooks.effGrade()))) : 0;
            picked.put(c, m);
            if (c.hasMagnitude()) mags.put(c, m);
        }
        // Runs after openBuilder has set draftBase, so the copied draft does not match the
        // encoding taken before the parts were added.
        draftBase = "";
        flash("Copied \"" + r.spec.name.trim() + "\""
                + (dropped > 0 ? " (" + dropped + " premade-only part" + (dropped > 1 ? "s" : "")
                + " left out)" : "") + ". Adjust it, then Save.", VStyle.BLUE);
        rebuild.run();
    }

    private int mag(Comp c) {
        // Uses the stored value or c.min, capped at max(c.min, grade max). Examples with min 10:
        // nothing stored gives 10; stored 90 with grade max 60 gives 60; grade max 5 makes the cap
        // 10.
        return Math.min(mags.getOrDefault(c, c.min), Math.max(c.min, Grading.maxFor(c, ClientHooks.effGrade())));
    }

    /**
     * Built fresh from the current name and picked on each call; validation, encoding and point
     * totals all go through it.
     */
    private VowSpec spec() { return new VowSpec(name, picked); }

    // ---------------------------------------------------------------- BUILD

    private List<AbstractWidget> buildBuilder(int x, int y, int w, int h) {
        // Set before col() runs, because col calls layout, which reads these statics.
        BFILTER = bsearch;
        BPICK = new HashSet<>(picked.keySet());
        List<AbstractWidget> out = new ArrayList<>();
        int colW = (w - 40) / 3;
        int lx = x + 10, rx = x + 30 + 2 * colW;
        col(out, 0, lx, y + 36, colW);
        col(out, 1, x + 20 + colW, y + 36, colW);
        col(out, 2, rx, y + 36, colW);
        int by = y + h - 38;
        EditBox box = new EditBox(font(), lx + 5, by + 4, colW - 10, 12, Component.m_237113_("Vow name"));
        box.m_94182_(false);
        box.m_94199_(VowSpec.MAX_NAME);
        box.m_257771_(Component.m_237113_("Name your vow...").m_130938_(s -> s.m_178520_(0x6A7088)));
        box.m_94144_(name);
        box.m_94202_(0xDCE2EA);
        // commas and | are rejected in names
        box.m_94153_(s -> {
            if (!s.contains(",") && !s.contains("|")) return true;
            flash("Commas and | can't be used in vow names.", VStyle.GOLD);
            return false;
        });
        // Typing updates name and Save's state without a rebuild, so the box is not re-created
        // while the player types.
        box.m_94151_(s -> { name = s; updateSave(); });
        out.add(box);
        // Kept in a field so updateSave can enable or disable it without a rebuild.
        saveBtn = new VButton(rx, by, colW / 2 - 3, 18,
                saving ? "Saving…" : editId.isEmpty() ? "Save Vow" : "Save Changes", VStyle.PACT, this::save);
        out.add(saveBtn);
        // The dirty flag is taken when Back is clicked, so edits made without a rebuild count.
        out.add(new VButton(rx + colW / 2 + 3, by, colW / 2 - 3, 18,
                "back".equals(confirm) ? "Discard?" : "Back", "back".equals(confirm) ? VStyle.RED : VStyle.TEXT_DIM, () -> {
            // The draft is compared to draftBase at click time. A match leaves at once; a change
            // needs a second click while "back" is armed.
            boolean dirty = !spec().encode().equals(draftBase);
            if (dirty && !"back".equals(confirm)) {
                ask("back");
                flash("Unsaved changes: click Discard? to leave without saving.", VStyle.GOLD);
                rebuild.run();
            } else {
                confirm = null;
                mode = Mode.LIST;
                rebuild.run();
            }
        }));
        // Sets Save's initial state for the freshly built button.
        updateSave();
        return out;
    }

    /**
     * Adds one builder column's widgets.
     *
     * @param kind component type
     * @param x left
     * @param y top
     * @param w width
     */
    private void col(List<AbstractWidget> out, int kind, int x, int y, int w) {
        // Walks layout(kind) with the same y math as renderBuilder. yy grows for off-screen items
        // too, so scrolled positions stay in step.
        int yy = 0;
        boolean notBenefit = kind != 2;
        // Computed once per build; any pick or unpick rebuilds, so the column-full state stays
        // current.
        int used = typeCount(kind), max = typeMax(kind);
        for (Object o : layout(kind)) {
            int ry = y + yy - bscroll;
            yy += lh(o);
            if (o instanceof Sub sb) {
                // Header hit targets are made only when the whole header fits in the column
                // viewport.
                if (ry >= colTop() && ry + SUB_H - 2 <= colBottom()) {
                    String key = kind + ":" + sb.cat();
                    out.add(new HeaderButton(x, ry, w, SUB_H - 1, () -> {
                        // Collapsing changes the content height, so bscroll is bounded again
                        // against the new maxBScroll before the rebuild.
                        if (!BCOLLAPSED.remove(key)) BCOLLAPSED.add(key); bscroll = Mth.m_14045_(bscroll, 0, maxBScroll()); rebuild.run(); }));
                }
                continue;
            }
            Comp c = (Comp) o;
            if (ry < colTop() || ry + ROW - 1 > colBottom()) continue;
            boolean on = picked.containsKey(c);
            // Greyed when above the effective grade, or when the column is full and this component
            // is not picked. A picked component stays clickable so it can be removed.
            boolean greyed = c.grade > ClientHooks.effGrade() || (!on && used >= max);
            // Taken when another active vow already uses this component, according to
            // ClientCompat.inUse; the tooltip explains the conflict.
            boolean taken = !on && ClientCompat.inUse(this).containsKey(c);
            // Components with a magnitude leave 72 px on the right for their 70 px slider.
            int bw = c.hasMagnitude() ? w - 72 : w;
            String label = (greyed ? "✖ " : "") + c.title
                    + (c.hasMagnitude() ? "" : "  · " + c.basePoints + " pts");
            VButton b = new VButton(x, ry, bw, ROW - 1, label,
                    greyed || taken ? VStyle.MUTED : kind == 1 ? VStyle.GOLD : notBenefit ? VStyle.RED : VStyle.BLUE, () -> {
                        // Picking stores mag(c), the remembered slider value bounded to the grade,
                        // as the entry's magnitude.
                        if (picked.containsKey(c)) { picked.remove(c); }
                        else { picked.put(c, mag(c)); }
                        rebuild.run();
                    });
            b.selected = on;
            b.f_93623_ = ClientCompat.pickable(!greyed || on, taken);
            b.icon = Icons.comp(c);
            out.add(b);
            if (c.hasMagnitude()) {
                // The slider always writes mags, but writes picked only if the component is
                // picked. Setting it on an unpicked row presets the value used when the row is
                // picked. updateSave runs without a rebuild.
                out.add(new VSlider(x + w - 70, ry, 70, ROW - 1, c, mag(c),
                        Grading.maxFor(c, ClientHooks.effGrade()), notBenefit ? VStyle.RED : VStyle.BLUE, v -> {
                            mags.put(c, v);
                            if (picked.containsKey(c)) picked.put(c, v);
                            updateSave(); }));
            }
        }
    }

    /** Picked components of this kind. */
    private int typeCount(int kind) {
        int n = 0;
        for (Comp c : picked.keySet()) if (kind(c) == kind) n++;
        return n;
    }

    /** Slots for this kind at the current grade. */
    static int typeMax(int kind) {
        int g = ClientHooks.effGrade();
        return kind == 1 ? Grading.condSlots(g) : Grading.sideSlots(g);
    }

    /**
     * Does nothing before the first builder build creates saveBtn. Save is enabled only when not
     * saving, with a valid spec and no unmet requirement; the reason follows the same priority.
     */
    private void updateSave() {
        if (saveBtn != null) {
            String err = spec().validate();
            String req = ClientCompat.requirement(null, spec());
            saveBtn.f_93623_ = !saving && err == null && req == null;
            saveBtn.disabledReason = saving ? "Waiting for the server…" : err != null ? err : req;
        }
    }

    /**
     * Validation is checked again on click. The saving flag blocks a second send until notice or
     * the render timeout clears it.
     */
    private void save() {
        if (spec().validate() == null && !saving) {
            saving = true;
            savingAt = System.currentTimeMillis();
            send(Net.Kind.SAVE_TEMPLATE, editId, spec().encode());
            rebuild.run();
        }
    }

    /**
     * A null first argument is sent as "".
     */
    private static void send(Net.Kind k, String a, String b) {
        Net.CH.sendToServer(new Net.Action(k, a == null ? "" : a, b));
    }

    // ---------------------------------------------------------------- RENDER

    /** Ghost-text search box. */
    private EditBox searchBox(boolean builder, int x, int y, int w) {
        // One box per kind is kept, so later builds only move and resize it.
        EditBox b = builder ? bsearchBox : searchBox;
        if (b == null) {
            b = new EditBox(font(), x + 4, y + 2, w - 8, 10,
                    Component.m_237113_(builder ? "Search components" : "Search vows"));
            b.m_94182_(false);
            b.m_94199_(32);
            b.m_94202_(0xDCE2EA);
            b.m_257771_(Component.m_237113_(builder ? "⌕ search components…" : "⌕ search vows…")
                    .m_130938_(s -> s.m_178520_(0x6A7088)));
            b.m_94144_(builder ? bsearch : search);
            b.m_94151_(s -> {
                // An unchanged value returns early. A real change resets that page's scroll to 0
                // before the rebuild.
                if (builder) { if (s.equals(bsearch)) return; bsearch = s; bscroll = 0; }
                else { if (s.equals(search)) return; search = s; scroll = 0; }
                rebuild.run();
            });
            if (builder) bsearchBox = b; else searchBox = b;
        }
        b.m_252865_(x + 4);
        b.m_253211_(y + 2);
        b.m_93674_(w - 8);
        return b;
    }

    // ---------------------------------------------------------------- HELP

    /** Dismiss button; help text is drawn by renderHelp. */
    private List<AbstractWidget> buildHelp(int x, int y, int w, int h) {
        List<AbstractWidget> out = new java.util.ArrayList<>();
        out.add(new VButton(x + w - 90, y + h - 30, 80, 18, "Back", VStyle.TEXT_DIM,
                () -> { mode = Mode.LIST; rebuild.run(); }));
        return out;
    }

    /** Help page lines; § codes color them. */
    static final String[] HELP = {
        "§dA Binding Vow trades a restriction for power.§r Restrictions give points; benefits spend them. A vow must balance.",
        "§6Conditions§r gate a vow's benefits (they only work while every condition holds). Restrictions always apply.",
        "§bPremade vows§r are curated; §bcustom vows§r you forge yourself with \"+ Create New Vow\". Copy turns a premade into a custom draft.",
        "Your Jujutsu Slop sorcerer grade decides how many vows you hold (up to 6), how many parts a vow may have, and the magnitudes.",
        "§cBreaking or dissolving§r a vow costs HP, plus timed CE and speed debuffs that scale with its strength (2 min at most); then the forge is locked for 1 min.",
        "Some restrictions are §coaths§r: violating them BREAKS the vow (e.g. Unarmed Oath, Anchored Oath, Mortal Oath).",
        "§dPacts§r are two-player vows with your party (Pacts button, or Jujutsu Slop's Party screen). §dLimit breaks§r remove one hard technique limit.",
        "Enhancement (Special Grade) multiplies one vow with Slop training points; dissolving, breaking or a long suspension loses all of it.",
        "Your status effects show every active part; conditions show only while they hold. Mods > Vow Forge > Config: compact effect list, tooltips, hints.",
        "Commands: /vowforge help · /vowforge open · /vowforge list. Hover anything in this menu for details.",
    };

    /** Wrapped help lines under a header. */
    private void renderHelp(GuiGraphics g, int x, int y, int w, int h) {
        // Each help string is wrapped to w-30 in 11 px lines. Drawing stops at h-40, above the
        // Back button.
        Font f = font();
        VStyle.header(g, f, "HOW VOWS WORK", "VOW FORGE " + VowForge.version(), x + 10, y + 8, w - 20, VStyle.PACT);
        int yy = y + 30;
        for (String l : HELP) {
            for (var line : f.m_92923_(Component.m_237113_(l), w - 30)) {
                if (yy > y + h - 40) return; // cap at panel
                g.m_280649_(f, line, x + 14, yy, VStyle.TEXT, false);
                yy += 11;
            }
        }
    }

    // ---------------------------------------------------------------- LOG

    /** Log row height. */
    static final int LOG_ROW = 12;
    /**
     * Set by renderLog each frame. maxLogScroll reads it, so the scroll limit follows the row
     * count of the last drawn frame.
     */
    private int logRowCount;
    private int lscroll;
    private int logHover = -1;

    /** Hovered log row; drives full-text tooltips. */
    private Object logHoverRow;
    /**
     * Time of the last LOG_OPEN request; renderLog sends another once 2000 ms have passed.
     */
    private long logPollMs;

    /**
     * Sends LOG_OPEN so the server sends the summary and history; closeLog and onHidden send the
     * matching LOG_CLOSE.
     */
    private void openLog() {
        mode = Mode.LOG;
        lscroll = 0;
        logPollMs = System.currentTimeMillis();
        confirm = null;
        send(Net.Kind.LOG_OPEN, "", "");
        rebuild.run();
    }
    private void closeLog() {
        mode = Mode.LIST;
        send(Net.Kind.LOG_CLOSE, "", "");
        rebuild.run();
    }

    private int logTop() { return lastY + 44; }
    private int logBottom() { return lastY + lastH - 36; }
    /**
     * Example: 30 rows of 12 px in a 240 px viewport give 360-240 = 120.
     */
    private int maxLogScroll() { return Math.max(0, logRowCount * LOG_ROW - (logBottom() - logTop())); }

    private List<AbstractWidget> buildLog(int x, int y, int w, int h) {
        List<AbstractWidget> out = new java.util.ArrayList<>();
        out.add(new VButton(x + w - 90, y + h - 30, 80, 18, "Back", VStyle.TEXT_DIM, this::closeLog));
        return out;
    }

    static int logColor(String k) {
        return switch (k) {
            case "SEALED", "ENHANCED", "PACT" -> VStyle.GREEN;
            case "BROKEN", "PENALTY", "ENH_LOST", "PACT_BROKEN" -> VStyle.RED;
            case "DISSOLVED", "EXPIRED" -> VStyle.GOLD;
            default -> VStyle.TEXT_DIM;
        };
    }

    static String logLabel(String k) {
        return switch (k) {
            case "SEALED" -> "Sealed";
            case "DISSOLVED" -> "Dissolved";
            case "DEACTIVATED" -> "Deactivated";
            case "BROKEN" -> "Broken";
            case "EXPIRED" -> "Expired";
            case "PENALTY" -> "Penalty";
            case "ENHANCED" -> "Enhanced";
            case "ENH_LOST" -> "Enhancement lost";
            case "PACT" -> "Pact";
            case "PACT_BROKEN" -> "Pact broken";
            case "PACT_ENDED" -> "Pact ended";
            default -> k;
        };
    }

    /**
     * Same-day entries show only "HH:mm"; older ones add the month and day, using the root locale
     * and the system time zone.
     */
    static String logTime(long ms) {
        ZonedDateTime t = Instant.ofEpochMilli(ms).atZone(ZoneId.systemDefault());
        LocalDate today = LocalDate.now();
        boolean sameDay = t.toLocalDate().equals(today);
        return t.format(DateTimeFormatter.ofPattern(sameDay ? "HH:mm" : "MMM d HH:mm",
                Locale.ROOT));
    }

    /**
     * Current state plus history.
     *
     * @return mixed strings, summary rows, entries
     */
    private List<Object> logRows() {
        // The result mixes three kinds of element: a String is a section title, a String[] is a
        // summary row {group, kind, text, value, tooltip}, and a VowLog.Entry is a history line.
        // Placeholder rows use kind "X" and an empty tooltip, so they take the default color and
        // no tooltip. History is added in reverse so the newest entry comes first.
        List<Object> out = new java.util.ArrayList<>();
        List<String[]> sum = ClientHooks.summary;
        // group summary type
        out.add("Active Vows");
        boolean any = false;
        for (String[] r : sum) if (r[0].equals("A")) { out.add(r); any = true; }
        if (!any) out.add(new String[]{"A", "X", "No active vows or pacts.", "", ""});
        out.add("Combined Effects");
        any = false;
        for (String[] r : sum) if (r[0].equals("C")) { out.add(r); any = true; }
        if (!any) out.add(new String[]{"C", "X", "Nothing in force.", "", ""});
        out.add("Log");
        List<VowLog.Entry> log = ClientHooks.log;
        if (log.isEmpty()) out.add(new String[]{"L", "X",
                "Nothing yet. Sealing, dissolving and breaking vows, pacts and enhancement are recorded here.", "", ""});
        for (int i = log.size() - 1; i >= 0; i--) out.add(log.get(i));
        return out;
    }

    /**
     * Colors summary rows by their kind letter in index 1; unknown letters such as "X" use
     * TEXT_DIM.
     */
    static int rowColor(String k) {
        return switch (k) {
            case "B" -> VStyle.GREEN;
            case "N" -> VStyle.RED;
            case "C" -> VStyle.GOLD;
            case "P" -> VStyle.MUTED;
            case "H" -> VStyle.TEXT;
            default -> VStyle.TEXT_DIM;
        };
    }

    /**
     * Polls the server every 2 s while open and rebuilds the rows from ClientHooks each frame.
     * Rows are drawn at a fixed 12 px step inside the clipped band, and the hovered row is
     * recorded for renderTooltip.
     */
    private void renderLog(GuiGraphics g, int x, int y, int w, int h, int mx, int my) {
        Font f = font();
        // Re-request the log every 2 s while it is open.
        if (System.currentTimeMillis() - logPollMs > 2000) {
            logPollMs = System.currentTimeMillis();
            send(Net.Kind.LOG_OPEN, "", "");
        }
        List<Object> rows = logRows();
        logRowCount = rows.size();
        g.m_280056_(f, "Vow Log", x + 10, y + 10, 0xFF9CC8FF, false);
        g.m_280056_(f, "Your vows, what they add up to right now, and history ("
                + ClientHooks.log.size() + " / 100, newest first)", x + 10, y + 24, VStyle.TEXT_DIM, false);
        int top = logTop(), bottom = logBottom();
        // The row count may have changed since the last frame, so lscroll is bounded again before
        // drawing.
        lscroll = Mth.m_14045_(lscroll, 0, maxLogScroll());
        logHover = -1;
        logHoverRow = null;
        ScaledClip.enable(g, x + 4, top, x + w - 4, bottom);
        // Log columns.
        int timeW = f.m_92895_("Day 99999  Oct 30 23:59") + 8;
        int kindW = f.m_92895_("Enhancement lost") + 8;
        for (int i = 0; i < rows.size(); i++) {
            Object o = rows.get(i);
            int ry = top + i * LOG_ROW - lscroll;
            if (ry + LOG_ROW < top || ry > bottom) continue;
            if (o instanceof String sec) {
                g.m_280056_(f, sec, x + 10, ry + 2, 0xFF9CC8FF, false);
                g.m_280509_(x + 14 + f.m_92895_(sec), ry + 6, x + w - 12, ry + 7, VStyle.a(0xFF9CC8FF, 0.3));
                continue;
            }
            // The hover band is cut to the visible viewport, so a row partly hidden at the top or
            // bottom only reacts to its visible part.
            boolean hov = mx >= x + 6 && mx < x + w - 10 && my >= Math.max(top, ry)
                    && my < Math.min(bottom, ry + LOG_ROW);
            if (hov) {
                g.m_280509_(x + 6, ry, x + w - 10, ry + LOG_ROW - 1, VStyle.a(0xFFFFFFFF, 0.06));
                logHoverRow = o;
            }
            if (o instanceof String[] r) {
                boolean head = r[1].equals("H") || r[1].equals("P");
                // Header rows ("H" or "P") and rows outside group "A" start at 10 px; other
                // active-vow rows are indented to 22 px.
                int ind = head || !r[0].equals("A") ? 10 : 22;
                // When a value is present, it is right-aligned and the text is fitted to the width
                // left over.
                int vw = r[3].isEmpty() ? 0 : f.m_92895_(r[3]);
                g.m_280056_(f, ScaledClip.fit(f, r[2], w - 40 - ind - vw),
                        x + ind, ry + 2, rowColor(r[1]), false);
                if (vw > 0) g.m_280056_(f, r[3], x + w - 14 - vw, ry + 2,
                        head ? (r[1].equals("P") ? VStyle.GOLD : VStyle.TEXT_DIM) : rowColor(r[1]), false);
            } else if (o instanceof VowLog.Entry e) {
                g.m_280056_(f, "Day " + e.day() + "  " + logTime(e.ms()), x + 10, ry + 2, VStyle.TEXT_DIM, false);
                g.m_280056_(f, ClientCompat.logLabel(e.kind()), x + 10 + timeW, ry + 2, logColor(e.kind()), false);
                g.m_280056_(f, ScaledClip.fit(f, e.text(), w - 30 - timeW - kindW),
                        x + 10 + timeW + kindW, ry + 2, VStyle.TEXT, false);
            }
        }
        g.m_280618_();
        int max = maxLogScroll();
        if (max > 0) {
            int track = bottom - top;
            // The thumb is the track share of track plus overflow, at least 12 px. Example: track
            // 200 with max 100 gives 40000/300 = 133 px, and ty moves 67 px over the full scroll.
            int thumb = Math.max(12, track * track / (track + max));
            int ty = top + (track - thumb) * lscroll / max;
            g.m_280509_(x + w - 8, ty, x + w - 5, ty + thumb, VStyle.a(0xFF9CC8FF, 0.6));
        }
    }

    // ---------------------------------------------------------------- ENHANCE

    private VowSpec enhSpec() {
        for (ClientHooks.Entry e : ClientHooks.active) if (e.src().equals(enhSrc)) return e.spec();
        return null;
    }

    private List<AbstractWidget> buildEnhance(int x, int y, int w, int h) {
        List<AbstractWidget> out = new java.util.ArrayList<>();
        VowSpec s = enhSpec();
        int by = y + h - 30;
        out.add(new VButton(x + w - 90, by, 80, 18, "Back", VStyle.TEXT_DIM, () -> { mode = Mode.LIST; confirm = null; rebuild.run(); }));
        if (s == null) return out;
        var st = EnhClient.state;
        int lvl = EnhClient.levelOf(enhSrc);
        int next = lvl + 1;
        // Creative state makes the next level free; otherwise Enhance.cost gives the cost of the
        // next level.
        long cost = st.creative() ? 0 : Enhance.cost(next);
        String key = "e:" + enhSrc + ":" + next;
        // Enabled only with no pending requirement, no other vow enhanced, enough TP and the vow
        // not suspended.
        boolean ok = st.req().isEmpty() && (st.src().isEmpty() || st.src().equals(enhSrc))
                && cost <= st.tp() && !ClientHooks.suspended(enhSrc, s);
        var b = new VButton(x + 10, by, 190, 18,
                key.equals(confirm) ? "CONFIRM: risk everything?"
                        : "Enhance to +" + next + (st.creative() ? " (free)" : " · " + cost + " TP"),
                key.equals(confirm) ? VStyle.RED : 0xFFE06CFF, () -> {
                    if (key.equals(confirm)) { send(Net.Kind.ENHANCE, enhSrc, ""); confirm = null; }
                    else ask(key);
                    rebuild.run();
                });
        b.f_93623_ = ok;
        // The other-vow and suspended cases fall through to the generic text; renderEnhance shows
        // the specific blocker above the columns.
        b.disabledReason = !st.req().isEmpty() ? st.req()
                : cost > st.tp() ? "Need " + cost + " training points (you have " + st.tp() + ")."
                : "This vow can't be enhanced right now.";
        out.add(b);
        return out;
    }

    /**
     * Shows the current and next level side by side, the TP figures, the first blocker that
     * applies, and a risk panel with the break tier at the next level.
     */
    private void renderEnhance(GuiGraphics g, int x, int y, int w, int h, int mx, int my) {
        Font f = font();
        VStyle.header(g, f, "VOW ENHANCEMENT", "BEYOND THE LIMIT",
                x + 10, y + 8, w - 20, 0xFFE06CFF);
        VowSpec s = enhSpec();
        if (s == null) {
            g.m_280056_(f, "That vow is no longer active.", x + 10, y + 30, VStyle.MUTED, false);
            return;
        }
        var st = EnhClient.state;
        int lvl = EnhClient.levelOf(enhSrc), next = lvl + 1;
        long cost = st.creative() ? 0 : Enhance.cost(next);
        int yy = y + 26;
        // Header icon.
        Premades.Premade pmE = enhSrc.startsWith("p:") ? Premades.get(enhSrc.substring(2)) : null;
        Icons.vow(s, pmE).draw(g, x + w - 10 - 36, y + 24, 36);
        g.m_280056_(f, f.m_92834_(s.name + "   ·   Level +" + lvl + "  (x"
                + String.format("%.2f", Enhance.mult(lvl)) + ")", w - 20), x + 10, yy, VStyle.GOLD, false);
        yy += LOG_ROW;
        String line2 = "Training points: " + st.tp() + "   ·   Next cost: "
                + (st.creative() ? "0 (creative)" : cost + " TP") + "   ·   Spent on this vow: "
                + (lvl > 0 ? st.spent() : 0) + " TP";
        g.m_280056_(f, f.m_92834_(line2, w - 20), x + 10, yy,
                cost > st.tp() && !st.creative() ? VStyle.RED : VStyle.TEXT_DIM, false);
        yy += LOG_ROW;
        String blocker = !st.req().isEmpty() ? st.req()
                : (!st.src().isEmpty() && !st.src().equals(enhSrc)
                ? "Another vow is already enhanced (only one at a time)."
                : (ClientHooks.suspended(enhSrc, s) ? "Suspended vows can't be enhanced." : null));
        if (blocker != null) {
            g.m_280056_(f, f.m_92834_("✖ " + blocker, w - 20), x + 10, yy, VStyle.RED, false);
        }
        yy += 14;
        // Current vs next level parts.
        int colW = (w - 30) / 2;
        for (int k = 0; k < 2; k++) {
            int cx = x + 10 + k * (colW + 10);
            int L = k == 0 ? lvl : next;
            g.m_280509_(cx, yy, cx + colW, yy + SUB_H, VStyle.a(k == 0 ? VStyle.BLUE : 0xFFE06CFF, 0.14));
            g.m_280509_(cx, yy, cx + 3, yy + SUB_H, VStyle.a(k == 0 ? VStyle.BLUE : 0xFFE06CFF, 0.9));
            g.m_280056_(f, (k == 0 ? "CURRENT  +" : "NEXT  +") + L, cx + 8, yy + 3,
                    k == 0 ? VStyle.BLUE : 0xFFE06CFF, false);
            int ly = yy + 17;
            int alt = 0;
            // Enhance.scaled gives the parts at level L, so the two columns differ only by the
            // scaling.
            java.util.Map<Comp, Integer> sc = Enhance.scaled(s, L);
            for (var e : sc.entrySet()) {
                Comp c = e.getKey();
                // Part lists stop 104 px above the panel bottom, before the risk panel at h-98.
                if (ly > y + h - 104) break;
                g.m_280509_(cx, ly - 2, cx + colW, ly + 10, alt++ % 2 == 0 ? 0x400D1A2B : 0x40142236);
                String t = (c.isCondition() ? "▸ if: " : c.restriction ? "− " : "+ ")
                        + c.describeRaw(e.getValue());
                g.m_280056_(f, f.m_92834_(t, colW - 8), cx + 4, ly,
                        c.isCondition() ? VStyle.GOLD : c.restriction ? VStyle.RED : VStyle.GREEN, false);
                ly += LOG_ROW;
            }
        }
        // Risk warning panel.
        int rb = y + h - 98;
        Premades.Premade pmm = enhSrc.startsWith("p:") ? Premades.get(enhSrc.substring(2)) : null;
        Penalty.Tier tier = Penalty.forPotency(Enhance.breakPotency(Penalty.vowPotency(s, pmm), Math.max(1, next)));
        g.m_280509_(x + 10, rb, x + w - 10, rb + 62, 0xC0400A12);
        VStyle.outline(g, x + 10, rb, w - 20, 62, 0xFFFF3B3B);
        g.m_280056_(f, "⚠ RISK: ALL ENHANCEMENT IS LOST WITH NO REFUND", x + 18, rb + 6, 0xFFFF5555, false);
        int grace = VowConfig.enhSuspendGrace();
        // Whole minutes show as "N min", other values go through mmss. Example: 300 gives "5 min";
        // 90 gives mmss(90000).
        String graceTxt = grace % 60 == 0 ? (grace / 60) + " min" : ClientHooks.mmss(grace * 1000L);
        String[] lines = {
                "Deactivating, dissolving, breaking it, or leaving it suspended for " + graceTxt + " wipes every level",
                "and all TP spent (" + (lvl > 0 ? st.spent() : 0) + " TP so far). "
                        + "Restrictions scale up too (x" + String.format("%.2f", Enhance.mult(next)) + " at +" + next + ").",
                "Breaking it at +" + next + ": T" + tier.n() + " " + tier.name() + ". Death does not reset it."
        };
        for (int i = 0; i < lines.length; i++)
            g.m_280056_(f, f.m_92834_(lines[i], w - 36), x + 18, rb + 19 + i * LOG_ROW, 0xFFFFC2C2, false);
    }

    /** Section title for list tooltips. */
    static String sectionTitle(String k) {
        return switch (k) {
            case "active" -> "Active vows";
            case "custom" -> "Custom vows";
            case "cond" -> "Conditional vows";
            case "tech" -> "Technique vows";
            case "limit" -> "Limit breaks";
            case "hr" -> "Heavenly Restriction";
            case "unlock" -> "Unlocked vows";
            default -> "Vows";
        };
    }

    /**
     * Returns null for the starter and grade sections; renderTooltip then shows no section
     * tooltip.
     */
    static String sectionHint(String k) {
        return switch (k) {
            case "active" -> "Vows you hold now. Your grade allows " + ClientHooks.maxVows + " at once (6 at Special Grade).";
            case "custom" -> "Vows you forged. Restrictions / benefits / conditions per vow scale with your grade.";
            case "cond" -> "Benefits apply only while the condition holds; restrictions always apply.";
            case "tech" -> "Only for your cursed technique.";
            case "limit" -> "Limit breaks: each removes one of your technique's hard limits, with real drawbacks. One at a time.";
            case "hr" -> "Heavenly Restrictions: deliberately over budget, one at a time.";
            case "unlock" -> "Earned through advancements, items or kills.";
            default -> null;
        };
    }

    /** One-line summary of a vow's parts and points. */
    static String summary(VowSpec s) {
        StringBuilder rs = new StringBuilder(), bs = new StringBuilder();
        for (var e : s.parts.entrySet()) {
            (e.getKey().restriction ? rs : bs)
                    .append(rs.length() > 0 && e.getKey().restriction || bs.length() > 0 && !e.getKey().restriction ? ", " : "")
                    .append(e.getKey().title).append(e.getKey().hasMagnitude() ? " " + e.getValue() + e.getKey().unit : "");
        }
        return "− " + rs + "   + " + bs + "   (" + s.restrictionPoints() + "/" + s.benefitPoints() + ")";
    }

    /**
     * Renders the current page.
     *
     * @param g graphics
     * @param x left
     * @param y top
     * @param w width
     * @param h height
     * @param mx mouse x
     * @param my mouse y
     */
    public void render(GuiGraphics g, int x, int y, int w, int h, int mx, int my) {
        lastX = x; lastY = y; lastW = w; lastH = h;
        if (DBG_MX >= 0) { mx = x + DBG_MX; my = y + DBG_MY; }
        long now = System.currentTimeMillis();
        lastRenderMs = now;
        // The rebuild restores the normal labels on buttons that showed a confirm prompt.
        if (confirm != null && now - confirmAt > CONFIRM_MS) { confirm = null; rebuild.run(); }
        // Give up on a save after 5 s without a server reply.
        if (saving && now - savingAt > 5000) {
            saving = false;
            flash("No answer from the server. Your draft is kept; try Save again.", VStyle.RED);
            rebuild.run();
        }
        // Page background and parallax.
        VowFx.Page page = mode == Mode.BUILD ? VowFx.Page.BUILDER : VowFx.Page.LIST;
        // VowFx.opened fires only when the page or mode changes; tracking lastMode also catches
        // list-family mode changes that keep the same page.
        if (page != lastPage || mode != lastMode) {
            VowFx.opened(page);
            lastPage = page;
            lastMode = mode;
        }
        int accent = mode == Mode.ENHANCE ? 0xFFE06CFF : mode == Mode.BUILD ? VStyle.BLUE : hoverAccent;
        VowFx.draw(g, page, x, y, w, h, mx, my, accent);
        float[] px = VowFx.parallax(x, y, w, h, mx, my);
        // Parallax offsets are put into VStyle statics for use by VStyle's drawing during this
        // frame.
        com.drabetro.vowforge.client.VStyle.PX = px[0];
        com.drabetro.vowforge.client.VStyle.PY = px[1];
        // Hover fields are cleared here and set by the page renderers. renderTooltip reads them,
        // so it must run after render in the same frame.
        hovered = null;
        hoveredRow = null;
        hoveredSub = null;
        hoveredSection = null;
        lockHover = false;
        if (mode == Mode.LIST) renderList(g, x, y, w, h, mx, my);
        else if (mode == Mode.LOG) renderLog(g, x, y, w, h, mx, my);
        else if (mode == Mode.ENHANCE) renderEnhance(g, x, y, w, h, mx, my);
        else if (mode == Mode.HELP) renderHelp(g, x, y, w, h);
        else renderBuilder(g, x, y, w, h, mx, my);
        // Draw search frame.
        if (mode == Mode.LIST || mode == Mode.BUILD) {
            searchFrame(g, x + w - 152, y + 6, 142, mode == Mode.BUILD ? bsearchBox : searchBox);
        }
        // Status toast in the panel footer.
        if (mode == Mode.LIST && statusLive()) {
            Font f = font();
            String s = f.m_92834_(status, w - 30);
            int sw = f.m_92895_(s) + 12;
            int sx = x + (w - sw) / 2, sy = y + h - 14;
            g.m_280509_(sx, sy, sx + sw, sy + 12, 0xE0080B16);
            VStyle.outline(g, sx, sy, sw, 12, VStyle.a(statusColor, 0.7));
            g.m_280056_(f, s, sx + 6, sy + 2, statusColor, false);
        }
    }

    /** Background and focus outline behind a search box. */
    private static void searchFrame(GuiGraphics g, int x, int y, int w, EditBox b) {
        boolean foc = b != null && b.m_93696_();
        g.m_280509_(x, y, x + w, y + 13, 0xC0080B16);
        VStyle.outline(g, x, y, w, 13, VStyle.a(VStyle.PACT, foc ? 0.8 : 0.35));
    }

    // ---- renderers + hit-testing -----------------------------------------

    /** Full status line and its bounds; shown as a tooltip when cut. */
    private String statusLineFull = "";
    private boolean statusLineCut;
    private int stX, stY, stW;

    /** Mouse is over the forge-lock chip. */
    private boolean lockHover;

    /**
     * Draws the header, a status line with counts, grade and forge lock, then the same visible
     * items as buildList, plus a scrollbar. It records the hovered section or row and the status
     * line bounds for tooltips.
     */
    private void renderList(GuiGraphics g, int x, int y, int w, int h, int mx, int my) {
        Font f = font();
        VStyle.header(g, f, "BINDING VOWS", "", x + 10, y + 8, w - 20, VStyle.PACT);
        // Status line: counts, grade, lock.
        int lock = ClientHooks.lockSecondsLeft();
        String st = "Active " + ClientHooks.active.size() + "/" + ClientHooks.maxVows
                + "   ·   " + Comp.GRADES[ClientHooks.effGrade()]
                + (ClientHooks.creative ? " (CREATIVE: requirements bypassed)" : "")
                + (ClientHooks.hiddenCount > 0 ? "   ·   ??? " + ClientHooks.hiddenCount + " hidden vows remain" : "");
        int sx = x + 10;
        // Without the lock chip, the lock is noted in the status text instead.
        if (lock > 0 && !VowConfig.showLockTimer()) st += "   ·   forge locked";
        if (VowConfig.showKeyHint() && ClientHooks.active.stream().anyMatch(e -> e.spec().has(Comp.C_REVEALED))) {
            st += "   ·   Reveal key: " + (VowKeys.REVEAL.m_90862_()
                    ? "unbound (Controls > Vow Forge)" : VowKeys.REVEAL.m_90863_().getString());
        }
        if (lock > 0 && VowConfig.showLockTimer()) {
            String chip = "FORGE LOCKED " + ClientHooks.mmss(ClientHooks.lockMillisLeft());
            int cw = f.m_92895_(chip) + 10;
            g.m_280509_(sx, y + 24, sx + cw, y + 37, VStyle.a(VStyle.GOLD, 0.18));
            VStyle.outline(g, sx, y + 24, cw, 13, VStyle.a(VStyle.GOLD, 0.7));
            g.m_280056_(f, chip, sx + 5, y + 27, VStyle.GOLD, false);
            // Records the chip hover; renderTooltip shows the lock tooltip unless a row is
            // hovered.
            if (mx >= sx && mx < sx + cw && my >= y + 24 && my < y + 37) lockHover = true;
            sx += cw + 6;
        }
        // Width taken by the top-right buttons placed in buildList, including Reveal when shown,
        // plus 8 px of margins on each side.
        int btns = 8 + 118 + 64 + 64 + 22
                + (ClientHooks.active.stream().anyMatch(e -> e.spec().has(Comp.C_REVEALED)) ? 64 : 0) + 8;
        int stAvail = Math.max(20, w - btns - (sx - x));
        String stCut = f.m_92834_(st, stAvail);
        // The cut is detected before the ellipsis is added. The full text is kept for a tooltip
        // split on the "   ·   " separators.
        statusLineCut = stCut.length() < st.length();
        statusLineFull = st;
        stX = sx; stY = y + 24; stW = stAvail;
        if (statusLineCut) stCut = f.m_92834_(st, stAvail - f.m_92895_("…")) + "…";
        g.m_280056_(f, stCut, sx, y + 27, VStyle.TEXT_DIM, false);

        List<Item> items = items();
        int top = viewTop(), bottom = top + viewH();
        int yy = 2;
        for (Item it : items) {
            int ry = top + yy - scroll;
            yy += itemH(it);
            // Same visibility rule as buildList, so each drawn row matches its buttons.
            if (ry < top || ry + itemH(it) - 2 > bottom) continue;
            if (it.row == null) {
                if (it.count >= 0) {
                    sectionHeader(g, f, it, x + 8, ry, w - 26, mx, my);
                    // The header hover strip stops 18 px short of the right edge and is
                    // SECTION_H-1 tall, matching the HeaderButton hit area.
                    if (mx >= x + 8 && mx < x + w - 18 && my >= ry && my < ry + SECTION_H - 1) hoveredSection = it.key;
                } else {
                    g.m_280056_(f, f.m_92834_(it.title, w - 40), x + 18, ry + 3, VStyle.MUTED, false);
                }
                continue;
            }
            entry(g, f, it.row, x + 8, ry, w - 26, mx, my, top, bottom, it.alt, it.color);
        }
        // Scrollbar.
        int max = maxScroll();
        if (max > 0) {
            int track = viewH();
            // Same thumb formula as the log, with a 14 px minimum and viewH as the track.
            int thumb = Math.max(14, track * track / (track + max));
            int ty = top + (track - thumb) * scroll / max;
            g.m_280509_(x + w - 6, top, x + w - 3, bottom, 0x30262A3C);
            g.m_280509_(x + w - 6, ty, x + w - 3, ty + thumb, VStyle.a(VStyle.PACT, 0.65));
        }
    }

    /** Title/count row; inset from borders. */
    private void sectionHeader(GuiGraphics g, Font f, Item it, int x, int y, int w, int mx, int my) {
        boolean collapsed = COLLAPSED.contains(it.key);
        boolean hov = mx >= x && mx < x + w && my >= y && my < y + HEADER_H - 3;
        g.m_280509_(x, y, x + w, y + HEADER_H - 3, 0xC0080B16);
        g.m_280509_(x, y, x + w, y + HEADER_H - 3, VStyle.a(it.color, hov ? 0.2 : 0.12));
        g.m_280509_(x, y, x + 3, y + HEADER_H - 3, VStyle.a(it.color, 0.9));
        g.m_280509_(x, y + HEADER_H - 4, x + w, y + HEADER_H - 3, VStyle.a(it.color, 0.35));
        String t = (collapsed ? "▸ " : "▾ ") + it.title;
        g.m_280056_(f, t, x + 8, y + 4, it.color, false);
        String c = String.valueOf(it.count);
        int bw = f.m_92895_(c) + 8;
        g.m_280509_(x + w - bw - 4, y + 2, x + w - 4, y + HEADER_H - 5, VStyle.a(it.color, 0.25));
        g.m_280056_(f, c, x + w - bw, y + 4, VStyle.TEXT, false);
    }

    /** One vow row: icon, name, tag and points. */
    private void entry(GuiGraphics g, Font f, Row r, int x, int y, int w, int mx, int my, int top, int bottom, int alt, int accent) {
        boolean act = ClientHooks.isActive(r.src);
        String req = ClientCompat.requirement(r.src, r.spec);
        int h = ROW_H - 2;
        // Zebra row.
        g.m_280509_(x, y, x + w, y + h, alt % 2 == 0 ? 0xB00B1322 : 0xB0111B2C);
        // Accent bar; gray when a requirement is missing.
        g.m_280509_(x, y, x + 2, y + h, VStyle.a(req != null ? VStyle.MUTED : (act ? VStyle.GREEN : accent), 0.75));
        // Text width left of the row's buttons.
        int textW = w - (r.custom ? 196 : 100) - (act ? 0 : 44) - (act && (EnhClient.state.src().isEmpty() ? EnhClient.state.req().isEmpty() : EnhClient.levelOf(r.src) > 0) ? 58 : 0);
        // Vow icon.
        Premades.Premade pmI = r.src.startsWith("p:") ? Premades.get(r.src.substring(2)) : null;
        Icons.vow(r.spec, pmI).draw(g, x + 5, y + (h - 18) / 2, 18, req != null ? 0.75f : 1f);
        x += 22; textW -= 22;
        // Tag priority: creative-only, then NEEDS EDIT for invalid or flagged customs, then
        // SUSPENDED for an active vow with an unmet requirement, then the requirement with its
        // "Requires: " prefix replaced, then the row's own tag.
        String tag = ClientHooks.creative && ClientHooks.creativeOnly.contains(r.src)
                ? (act ? "ACTIVE · CREATIVE" : "CREATIVE")
                : (r.custom && (r.spec.validate() != null || ClientHooks.needsEdit.contains(r.src.substring(2)))
                ? "NEEDS EDIT"
                : (act && req != null ? "SUSPENDED"
                : (req != null ? req.replace("Requires: ", "✖ ") : r.tag)));
        // The tag takes at most half the text width (at least 30 px); the name is cut to fit what
        // is left.
        int tagW = Math.min(f.m_92895_(tag), Math.max(30, textW / 2));
        String name = f.m_92834_(r.spec.name, textW - tagW - 14);
        g.m_280056_(f, name, x + 8, y + (h - 8) / 2, req != null ? VStyle.MUTED : (act ? VStyle.GOLD : VStyle.TEXT), false);
        int tc = ClientHooks.creative && ClientHooks.creativeOnly.contains(r.src) ? 0xFF7FE3FF : (act && req != null ? VStyle.GOLD : (req != null ? 0xFF8A90A8 : VStyle.TEXT_DIM));
        String pts = r.spec.restrictionPoints() + "/" + r.spec.benefitPoints();
        g.m_280056_(f, f.m_92834_(tag, tagW), x + 8 + f.m_92895_(name) + 8, y + (h - 8) / 2, tc, false);
        g.m_280056_(f, pts, x + textW - f.m_92895_(pts), y + (h - 8) / 2, VStyle.a(VStyle.TEXT_DIM, 0.7), false);
        // Hover only inside the visible list.
        if (mx >= x - 22 && mx < x + textW && my >= y && my < y + h && my >= top && my < bottom) {
            hoveredRow = r;
            hoverAccent = accent;
        }
    }

    /**
     * Draws the column headers with used/max slots and the sub-header bands, and tracks hover over
     * component rows, whose buttons draw them. It also draws the shared scrollbar, the point
     * balance and the hint line.
     */
    private void renderBuilder(GuiGraphics g, int x, int y, int w, int h, int mx, int my) {
        // Set again here because another panel may have changed these shared statics since this
        // panel's build.
        BFILTER = bsearch;
        BPICK = new HashSet<>(picked.keySet());
        Font f = font();
        VStyle.header(g, f, editId.isEmpty() ? "FORGE A VOW" : "EDIT VOW", "", x + 10, y + 8, w - 20, VStyle.PACT);
        VowFx.scrim(g, x + 6, colBottom() + 1, w - 12, y + h - colBottom() - 5);
        int colW = (w - 40) / 3;
        int lx = x + 10, midX = x + 20 + colW, rx = x + 30 + 2 * colW;
        int[] used = {typeCount(0), typeCount(1), typeCount(2)};
        g.m_280056_(f, "RESTRICTIONS " + used[0] + "/" + typeMax(0) + " · gain", lx, y + 25,
                used[0] >= typeMax(0) ? VStyle.GOLD : VStyle.RED, false);
        g.m_280056_(f, f.m_92834_("CONDITIONS " + used[1] + "/" + typeMax(1) + " · gate benefits", colW), midX,
                y + 25, VStyle.GOLD, false);
        g.m_280056_(f, "BENEFITS " + used[2] + "/" + typeMax(2) + " · spend", rx, y + 25,
                used[2] >= typeMax(2) ? VStyle.GOLD : VStyle.BLUE, false);
        for (int k = 0; k < 3; k++) {
            int cx = k == 0 ? lx : k == 1 ? midX : rx;
            int yy = 0;
            int acc = k == 0 ? VStyle.RED : k == 1 ? VStyle.GOLD : VStyle.BLUE;
            for (Object o : layout(k)) {
                // Same y math as col(), so hover tracking lines up with the component buttons.
                int cy = y + 36 + yy - bscroll;
                yy += lh(o);
                if (cy < colTop() || cy + lh(o) - 2 > colBottom()) continue;
                if (o instanceof Sub sb) {
                    int cc = catColor(sb.cat());
                    boolean collapsed = BCOLLAPSED.contains(k + ":" + sb.cat());
                    boolean hov = mx >= cx && mx < cx + colW && my >= cy && my < cy + SUB_H - 1;
                    if (hov) {
                        hoveredSub = sb;
                        hoveredKind = k;
                        g.m_280509_(cx, cy, cx + colW, cy + SUB_H - 1, VStyle.a(cc, 0.12));
                    }
                    g.m_280509_(cx, cy + 1, cx + 2, cy + SUB_H - 2, VStyle.a(cc, 0.9));
                    String t = (collapsed ? "▸ " : "▾ ") + sb.cat().toUpperCase(Locale.ROOT) + "  " + sb.n();
                    g.m_280056_(f, t, cx + 5, cy + 3, VStyle.a(cc, hov ? 1.0 : 0.8), false);
                    g.m_280509_(cx + f.m_92895_(t) + 10, cy + 7, cx + colW, cy + 8, VStyle.a(cc, 0.18));
                    continue;
                }
                // component rows are drawn by their buttons; only track hover here
                Comp c = (Comp) o;
                if (mx >= cx && mx < cx + colW && my >= cy && my < cy + ROW - 1) {
                    hovered = c;
                    hoveredKind = k;
                }
            }
        }
        int mbs = maxBScroll();
        if (mbs > 0) {
            int track = colBottom() - colTop();
            int thumb = Math.max(14, track * track / (track + mbs));
            int ty = colTop() + (track - thumb) * bscroll / mbs;
            g.m_280509_(x + w - 5, colTop(), x + w - 2, colBottom(), 0x30262A3C);
            g.m_280509_(x + w - 5, ty, x + w - 2, ty + thumb, VStyle.a(VStyle.PACT, 0.65));
        }
        VowSpec s = spec();
        int r = s.restrictionPoints();
        int b = s.benefitPoints();
        int by = y + h - 38;
        String line = "Restrictions " + r + "   ·   Benefits " + b + "   ·   Remaining " + (r - b);
        // Remaining is restriction points minus benefit points; the line is green when that is
        // zero or more.
        g.m_280056_(f, line, x + (w - f.m_92895_(line)) / 2, by - 14, r >= b ? VStyle.GREEN : VStyle.RED, false);
        VStyle.card(g, lx, by, colW, 18, VStyle.PACT);
        String err = s.validate();
        // Hint priority: saving, then a live status, then the balanced message, then the
        // validation error.
        String hint = saving ? "Saving…"
                : statusLive() ? status : err == null ? "Balanced. Save it, then Activate it from the list." : err;
        int hc = saving ? VStyle.TEXT_DIM : statusLive() ? statusColor : err == null ? VStyle.GREEN : VStyle.MUTED;
        g.m_280056_(f, f.m_92834_(hint, w - 20), x + (w - Math.min(w - 20, f.m_92895_(hint))) / 2, by + 24, hc, false);
        // The no-match line shows only when nothing is picked, because picked components stay in
        // layout whatever the filter.
        if (picked.isEmpty() && !bsearch.isBlank() && layout(0).isEmpty() && layout(1).isEmpty() && layout(2).isEmpty()) {
            g.m_280056_(f, "No component matches \"" + bsearch.trim() + "\".", lx, colTop() + 4, VStyle.MUTED, false);
        }
    }

    /**
     * Draws one tooltip by priority. The log page uses the hovered log row. Other pages check
     * disabled buttons first, then the cut status line, the lock chip, the hovered component, the
     * sub-header, the section header and finally the vow row.
     */
    public void renderTooltip(GuiGraphics g, int mx, int my) {
        if (DBG_MX >= 0) { mx = lastX + DBG_MX; my = lastY + DBG_MY; }
        Font f = font();
        int maxX = lastX + lastW;
        if (mode == Mode.LOG) {
            if (logHoverRow instanceof VowLog.Entry e) {
                VStyle.tooltip(g, f, mx, my, maxX, ClientCompat.logLabel(e.kind()),
                        List.of(e.text(), "In-game day " + e.day() + " · " + Instant.ofEpochMilli(e.ms())
                                .atZone(ZoneId.systemDefault())
                                .format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss z", Locale.ROOT))),
                        logColor(e.kind()));
            } else if (logHoverRow instanceof String[] r && !r[4].isEmpty()) {
                // Summary rows with tooltip text show it split on newlines; kind "B" uses BLUE for
                // the frame.
                VStyle.tooltip(g, f, mx, my, maxX, r[2] + (r[3].isEmpty() ? "" : "  " + r[3]),
                        List.of(r[4].split("\n")), r[1].equals("B") ? VStyle.BLUE : rowColor(r[1]));
            }
            return;
        }
        // why a hovered button is disabled
        for (VButton b : lastButtons) {
            if (!b.f_93623_ && b.disabledReason != null && b.m_5953_(mx, my)) {
                VStyle.tooltip(g, f, mx, my, maxX, b.m_6035_().getString().replace("✖ ", ""),
                        List.of(b.disabledReason), VStyle.GOLD);
                // Returns after a disabled-button tooltip unless a component is hovered; a greyed
                // component row then shows both tooltips.
                if (hovered == null) return;
            }
        }
        if (statusLineCut && mode == Mode.LIST && mx >= stX && mx < stX + stW && my >= stY && my < stY + 12) {
            VStyle.tooltip(g, f, mx, my, maxX, "Status", List.of(statusLineFull.split("   ·   ")), VStyle.TEXT_DIM);
            return;
        }
        if (lockHover && hoveredRow == null) {
            VStyle.tooltip(g, f, mx, my, maxX, "Forge locked",
                    List.of("You broke or dissolved a vow recently. You can't seal or activate vows until the timer runs out.",
                            "Unlocks in " + ClientHooks.mmss(ClientHooks.lockMillisLeft())), VStyle.GOLD);
        } else if (hovered != null) {
            // Shows the picked magnitude, or the remembered slider value bounded to the grade for
            // unpicked components.
            int m = picked.getOrDefault(hovered, mag(hovered));
            List<String> tl = new ArrayList<>(Tips.comp(hovered, m, ClientHooks.effGrade()));
            // The column-full line applies only to unpicked components the grade allows, so it
            // explains why an otherwise valid component is greyed.
            if (!picked.containsKey(hovered) && hovered.grade <= ClientHooks.effGrade()
                    && typeCount(hoveredKind) >= typeMax(hoveredKind)) {
                tl.add(0, "Column full: " + typeCount(hoveredKind) + "/" + typeMax(hoveredKind) + " "
                        + new String[]{"restrictions", "conditions", "benefits"}[hoveredKind] + " at "
                        + Comp.GRADES[ClientHooks.effGrade()] + ". Remove one to add this.");
            }
            String usedBy = ClientCompat.inUse(this).get(hovered);
            if (usedBy != null) {
                tl.add(0, ClientCompat.inUseLine("In use by \"" + usedBy + "\": one active vow per "
                        + (hovered.isCondition() ? "condition" : "restriction")
                        + ". You can save this, but it won't activate while that vow is active."));
            }
            // A stackScale of 0 or below turns off the stack cap line.
            int cap = ClientHooks.stackScale <= 0 ? -1
                    : StackCaps.capOf(hovered, ClientHooks.effGrade(), ClientHooks.stackScale);
            if (cap >= 0) {
                List<VowSpec> vs = new ArrayList<>();
                for (ClientHooks.Entry e : ClientHooks.active) {
                    // Paused vows are left out of the stack sum; active pacts are added with their
                    // side flag.
                    if (e.spec() != null && !ClientHooks.paused.contains(e.src())) vs.add(e.spec());
                }
                List<Map.Entry<String, Boolean>> pk = new ArrayList<>();
                for (PactClient.Active a : PactClient.active) pk.add(Map.entry(a.pact(), a.isA()));
                int sum = StackCaps.stackedWith(vs, pk, hovered, m);
                String u = hovered.unit == null ? "" : hovered.unit;
                tl.add((sum > cap ? "Stacks with your active vows and pacts: " + sum + u + ", capped at " + cap + u
                        : "Stack cap across all vows and pacts: " + cap + u + " (2x one vow's max)") + " ("
                        + Comp.GRADES[ClientHooks.effGrade()] + ")");
            }
            // A negative floorOf means the component's channel has no floor, so no line is shown.
            int fl = StackCaps.floorOf(hovered);
            if (fl >= 0) {
                tl.add("Floor for all " + hovered.channel().title + " drawbacks combined: " + fl
                        + "%. Anything past it does nothing and earns no points.");
            }
            VStyle.tooltip(g, f, mx, my, maxX, hovered.title, tl,
                    hovered.isCondition() ? VStyle.GOLD : hovered.restriction ? VStyle.RED : VStyle.BLUE, Icons.comp(hovered));
        } else if (hoveredSub != null) {
            VStyle.tooltip(g, f, mx, my, maxX, hoveredSub.cat(),
                    List.of(catHint(hoveredSub.cat()),
                            hoveredSub.n() + " components · click to "
                                    + (BCOLLAPSED.contains(hoveredKind + ":" + hoveredSub.cat()) ? "expand" : "collapse")),
                    catColor(hoveredSub.cat()));
        } else if (hoveredSection != null && sectionHint(hoveredSection) != null) {
            VStyle.tooltip(g, f, mx, my, maxX, sectionTitle(hoveredSection), List.of(sectionHint(hoveredSection)),
                    VStyle.PACT);
        } else if (hoveredRow != null) {
            List<String> head = new ArrayList<>();
            String req = ClientCompat.requirement(hoveredRow.src, hoveredRow.spec);
            if (hoveredRow.custom && hoveredRow.spec.validate() != null) {
                head.add("Needs edits: " + hoveredRow.spec.validate());
            }
            if (req != null) {
                head.add(req + (ClientHooks.isActive(hoveredRow.src) ? "  (suspended)" : ""));
            }
            Premades.Premade pmm = hoveredRow.src.startsWith("p:") ? Premades.get(hoveredRow.src.substring(2)) : null;
            List<String> lines = Tips.vow(hoveredRow.spec, pmm, hoveredRow.flavor, head);
            VStyle.tooltip(g, f, mx, my, maxX, hoveredRow.spec.name + "  (" + hoveredRow.tag + ")", lines, VStyle.PACT,
                    Icons.vow(hoveredRow.spec, pmm));
        }
    }

    /** Invisible hit target. */
    static final class HeaderButton extends VButton {
        /**
         * Has no label and draws nothing. It supplies the click target and the disabled-tooltip
         * scan over a header that the panel draws itself.
         */
        HeaderButton(int x, int y, int w, int h, Runnable r) { super(x, y, w, h, "", VStyle.PACT, r); }
        @Override protected void m_87963_(GuiGraphics g, int mx, int my, float pt) { /* drawn by the panel */ }
    }
}
