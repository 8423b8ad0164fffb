/*
 * Runs the custom-vow editing page: a draft made of an ordered map of picked effects (with
 * strengths) and a name, drawn as two effect columns around an animated balance scale, with a
 * modal catalogue for adding effects. open() resets every piece of draft state and fills it from a
 * source vow, while render() redraws everything each frame. Each render also refills the click
 * regions in hots, the hover tooltip and the cached text-box bounds that click() and fields() then
 * read. save() sends the encoded draft to the server, onNotice() ends the save when the server
 * answers, and tickPending() later activates the saved vow if the player asked to swear it.
 */
package com.drabetro.vowforge.client;

import com.drabetro.vowforge.core.Comp;
import com.drabetro.vowforge.core.Grading;
import com.drabetro.vowforge.core.Tips;
import com.drabetro.vowforge.core.VowSpec;
import com.drabetro.vowforge.net.Net;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

/**
 * Forge page for custom vows: benefits on the left, restrictions and conditions on the right,
 * and a balance scale between them that tilts with the point difference.
 */
public final class ForgeView {

    /** Row heights for the two effect columns. */
    static final int ROW = 21;
    /**
     * Conditions use the shorter CROW because their rows hold only a title and points, with no
     * stepper or meter; rightColumn sums both heights to size its scroll range.
     */
    static final int CROW = 13;

    /**
     * Owning screen: supplies the clock (now), page switching, flash messages, the picker, the
     * talisman page and the action sender used for network requests and rebuilds.
     */
    private final VowsUi ui;

    /**
     * Click regions registered while drawing; render clears them first, so a click only reaches
     * what the latest frame drew.
     */
    final UiKit.Hots hots = new UiKit.Hots();

    /**
     * Effects in the draft in insertion order, which is also their display order; the value is the
     * strength, or 0 for effects without one.
     */
    final LinkedHashMap<Comp, Integer> picked = new LinkedHashMap<>();
    /**
     * Last chosen strength per effect, kept after the effect is removed so that re-adding it
     * restores that strength through mag().
     */
    final EnumMap<Comp, Integer> mags = new EnumMap<>(Comp.class);
    String name = "";
    /** When editing, the id of the custom vow being edited; empty for a new vow. */
    String editId = "";
    /**
     * Encoded draft as it stood on open or after the last confirmed save; back() and the TALISMAN
     * button compare spec().encode() against it to detect unsaved changes.
     */
    String draftBase = "";
    /**
     * Socket index handed to open(), -1 for none; the breadcrumb shows it as socket + 1 in roman
     * numerals and it is passed back to the picker.
     */
    int socket = -1;
    /**
     * True from save() until the server notice arrives; render clears it after 8000 ms with no
     * answer.
     */
    boolean saving;
    long savingAt;
    /** Whether the vow is sworn once its save is confirmed. */
    boolean swearAfter;
    /**
     * Vow to activate after a save: "c:" plus the edited id, or the encoded spec of a new vow that
     * tickPending must find in the template list. pendingAt starts its 10 s limit.
     */
    String pendingSwear;
    long pendingAt;
    /**
     * Holds "back" while a second Back press is awaited; render drops it 4000 ms after confirmAt.
     */
    String confirm;
    long confirmAt;
    /**
     * Pixel scroll of the right column; rmax is recomputed by every render from the content
     * height.
     */
    int rscroll;
    private int rmax;
    /** Open effect catalogue kind (0 restr, 1 cond, 2 benefit); {@code -1} closed. */
    int catalogKind = -1;
    /**
     * Selected catalogue category, chosen again by catalog() whenever it is null or missing from
     * the filtered result.
     */
    String catalogCat;
    String csearch = "";
    int cscroll;
    private int cmax;
    /**
     * Tooltip for this frame; render resets it, and the last hover check that assigns it wins.
     */
    private UiKit.Tip tip;
    // cached bounds of the text boxes, used for the text fields and click handling
    private int fx, fy, fw, sx, sy, sw;

    // motion
    final Motion.Clock intro = new Motion.Clock();
    /**
     * catClock drives the catalogue pop-in, gridClock the staggered cell fly-in, and readyClock
     * the bloom that fires when the draft becomes savable.
     */
    private final Motion.Clock catClock = new Motion.Clock();
    private final Motion.Clock gridClock = new Motion.Clock();
    private final Motion.Clock readyClock = new Motion.Clock();
    /**
     * Category whose grid animation last started; a mismatch with catalogCat restarts gridClock.
     */
    private String shownCat;
    /**
     * Readiness in the previous frame, so the bloom restarts only on the change from not ready to
     * ready.
     */
    private boolean wasReady;
    /**
     * Springs easing the beam tilt and the two tally numbers toward their targets frame by frame.
     */
    private final Motion.Spring beam = new Motion.Spring(55.0);
    private final Motion.Spring costS = new Motion.Spring(60.0, 1.0);
    private final Motion.Spring giveS = new Motion.Spring(60.0, 1.0);

    ForgeView(VowsUi ui) {
        this.ui = ui;
    }

    UiKit.Tip tip() {
        return tip;
    }

    /**
     * Builds a new spec from the current name and picks on every call; its encode() is the
     * snapshot used for change detection, saving and auto-swear matching.
     */
    VowSpec spec() {
        return new VowSpec(name, picked);
    }

    /**
     * Remembered strength, or comp.min when none, capped at the pack maximum (raised to at least
     * min). Example: min 2, maxFor 1, remembered 5 gives the cap max(2, 1) = 2, so the result is
     * 2.
     */
    int mag(Comp comp) {
        int want = mags.getOrDefault(comp, comp.min);
        return Math.min(want, Math.max(comp.min, VowsModel.maxFor(comp)));
    }

    // entry points

    /** Open the forge: fresh when {@code source} null, a copy of it when {@code copy}, else an edit. */
    public void open(VowsModel.Vow source, boolean copy, int socketIndex) {
        // Clear every piece of draft and modal state so nothing from a previous session leaks into
        // this one.
        picked.clear();
        mags.clear();
        name = "";
        editId = "";
        saving = false;
        swearAfter = false;
        confirm = null;
        catalogKind = -1;
        rscroll = 0;
        socket = socketIndex;
        // Counts premade-only effects skipped by a copy, for the flash note.
        int dropped = 0;
        if (source != null) {
            for (var e : source.spec().parts.entrySet()) {
                Comp comp = e.getKey();
                if (copy && comp.premadeOnly()) {
                    dropped++; // a copy leaves premade-only effects out
                    continue;
                }
                // A copy is clamped to this pack's cap; an edit keeps its original strength.
                int wantM = comp.hasMagnitude()
                        ? (copy ? Math.min(e.getValue(), Math.max(comp.min, VowsModel.maxFor(comp)))
                        : e.getValue())
                        : 0;
                // Effects without a magnitude are stored with 0 and get no entry in mags.
                picked.put(comp, wantM);
                if (comp.hasMagnitude()) {
                    mags.put(comp, wantM);
                }
            }
            // The copy name is cut to VowSpec.MAX_NAME characters, so the " (copy)" suffix can be
            // partly or wholly lost on a long name.
            if (copy) {
                String base = source.name() + " (copy)";
                name = base.length() > VowSpec.MAX_NAME ? base.substring(0, VowSpec.MAX_NAME) : base;
            } else {
                // An edit keeps the spec's own name, turning a null into an empty string.
                name = source.spec().name == null ? "" : source.spec().name;
                // edit in place only when the source is a custom vow
                editId = source.custom() ? source.templateId() : "";
            }
        }
        // A copy gets an empty baseline, so its draft counts as changed, while an edit or a fresh
        // vow starts matching its baseline.
        draftBase = copy ? "" : spec().encode();
        intro.reset();
        ui.picker.close(false);
        ui.page = VowsUi.Page.FORGE;
        if (copy) {
            // report any premade-only parts that were left out
            String note = dropped > 0 ? " (" + dropped + " premade-only part" + (dropped > 1 ? "s" : "")
                    + " left out)" : "";
            ui.flash("Copied \"" + source.name() + "\"" + note + ". Adjust it, then save.", UiKit.BENEFIT);
        }
        ui.act.rebuild();
    }

    /** Step back: close the catalogue, ask to confirm unsaved changes, or return to the talisman. */
    boolean back() {
        // The first press only closes an open catalogue and stays on the page.
        if (catalogKind >= 0) {
            catalogKind = -1;
            ui.act.rebuild();
            return true;
        }
        // With changes, the first press arms the confirmation and stays; a second press before
        // render clears confirm (4000 ms) falls through and leaves.
        if (!spec().encode().equals(draftBase) && !"back".equals(confirm)) {
            confirm = "back";
            confirmAt = ui.now;
            ui.flash("Unsaved changes: press Back again (or ESC) to leave without saving.",
                    UiKit.GOLD);
            return true;
        }
        confirm = null;
        ui.page = VowsUi.Page.TALISMAN;
        ui.talisman.intro.reset();
        // An edit returns to the custom tab with the edited vow ("c:" + id) selected; a new vow
        // returns to the premade tab with nothing selected.
        ui.picker.openOn(editId.isEmpty() ? VowPickerView.Tab.PREMADE : VowPickerView.Tab.CUSTOM,
                editId.isEmpty() ? null : "c:" + editId, socket);
        return true;
    }

    /** A server notice landing: ends a running save on success (3) or refusal (1). */
    void onNotice(int code) {
        // Notices outside a save are ignored; codes other than 3 and 1 leave saving set until
        // render's 8000 ms timeout.
        if (!saving) return;
        if (code == 3) {
            saving = false;
            // after a save, swearAfter queues the vow to be sworn once it shows up in the list;
            // otherwise the picker opens on it
            String forged = spec().encode();
            if (swearAfter) {
                // An edited vow is activated by its id, while a new vow has no id here, so its
                // encoding is kept to be matched against the template list later.
                pendingSwear = editId.isEmpty() ? forged : "c:" + editId;
                pendingAt = ui.now;
            }
            // The saved draft becomes the new baseline, so leaving no longer asks for
            // confirmation.
            draftBase = forged;
            ui.page = VowsUi.Page.TALISMAN;
            if (!swearAfter) {
                ui.picker.openOn(VowPickerView.Tab.CUSTOM, editId.isEmpty() ? null : "c:" + editId, socket);
            } else {
                ui.act.rebuild();
            }
        } else if (code == 1) {
            saving = false;
        }
    }

    /** Keep retrying the auto-swear until the saved vow shows up in the list, giving up after 10 s. */
    void tickPending() {
        // Each call either activates, keeps waiting, or gives up after 10 000 ms counted from
        // pendingAt.
        if (pendingSwear == null) return;
        if (ui.now - pendingAt > 10_000) {
            pendingSwear = null;
            return;
        }
        // An id reference is sent at once and cleared, without waiting for the list.
        if (pendingSwear.startsWith("c:")) {
            ui.act.send(Net.Kind.ACTIVATE, pendingSwear, "");
            pendingSwear = null;
        } else {
            // A new vow is activated through the first template whose encoded spec equals the
            // saved encoding; with no match it stays pending for a later call.
            for (ClientHooks.Entry e : ClientHooks.templates) {
                if (e.spec() != null && e.spec().encode().equals(pendingSwear)) {
                    ui.act.send(Net.Kind.ACTIVATE, "c:" + e.src(), "");
                    pendingSwear = null;
                    return;
                }
            }
        }
    }

    /**
     * Refuses while cantSave reports a reason or a save is already running, so one click sends one
     * request; editId is empty for a new vow.
     */
    void save(boolean swearNow) {
        if (VowsModel.cantSave(spec()) != null || saving) {
            return;
        }
        saving = true;
        swearAfter = swearNow;
        savingAt = ui.now;
        ui.act.send(Net.Kind.SAVE_TEMPLATE, editId, spec().encode());
    }

    // ---- effect picking ----

    void toggle(Comp comp) {
        // Adding uses mag(comp), so a removed and re-added effect comes back at its last strength.
        if (picked.containsKey(comp)) {
            picked.remove(comp);
        } else {
            picked.put(comp, comp.hasMagnitude() ? mag(comp) : 0);
        }
    }

    /** Moves the magnitude by one step, clamped to the effect's range. */
    void step(Comp comp, int dir) {
        int max = Math.max(comp.min, VowsModel.maxFor(comp));
        int want = mag(comp) + dir * Math.max(1, comp.step);
        int next = Math.max(comp.min, Math.min(max, want));
        mags.put(comp, next);
        if (picked.containsKey(comp)) {
            picked.put(comp, next);
        }
    }

    // ---- page rendering ----

    public List<UiField> fields() {
        // the search box while the catalogue is open, otherwise the vow name box
        List<UiField> fields = new ArrayList<>();
        if (catalogKind >= 0) {
            if (sw > 0) {
                // Typing a new search resets the grid scroll so results start at the top.
                fields.add(new UiField("csearch", sx, sy, sw, 32, "search effects\u2026", csearch,
                        s -> true, s -> {
                    if (!s.equals(csearch)) {
                        csearch = s;
                        cscroll = 0;
                    }
                }));
            }
        } else if (fw > 0) {
            // The name field takes VowSpec.MAX_NAME in the slot where the search field takes 32,
            // and refuses text containing a comma or a pipe.
            fields.add(new UiField("name", fx, fy, fw, VowSpec.MAX_NAME, "name your vow\u2026", name,
                    s -> !s.contains(",") && !s.contains("|"), s -> name = s));
        }
        return fields;
    }

    public void render(UiCanvas c, int x, int y, int w, int h, int mx, int my) {
        // Hot regions and tooltip are rebuilt from scratch each frame.
        hots.clear();
        tip = null;
        if (confirm != null && c.now() - confirmAt > 4000) {
            confirm = null;
        }
        // Clearing an unanswered save here lets the user retry.
        if (saving && c.now() - savingAt > 8000) {
            saving = false; // never wedge the SAVE button
        }
        // an open effect catalogue blocks every click and hover behind it
        boolean modal = catalogKind >= 0;
        // Moving the pointer to -999 makes every hover and click check outside the catalogue miss;
        // catalog() alone gets the real mx and my.
        int mx2 = modal ? -999 : mx;
        int my2 = modal ? -999 : my;

        VowSpec s = spec();
        // Blocked effects are worked out once per frame and shared by the columns and the
        // catalogue.
        Map<Comp, String> blocked = VowsModel.blocked(picked.keySet(), editId);
        double su = Motion.sec(c);
        // background: two-tone wash, glow, rings and drifting stars
        double in = intro.in(c, 0.0, 0.9);
        c.gradient(x, y, x + w, y + h, -15856374, -16119024);
        int fcx = x + w / 2;
        int fcy = y + 118;
        c.glowBegin();
        c.dot(fcx, fcy, 110 * (0.75 + 0.25 * in), UiKit.a(UiKit.GOLD, (0.12 + 0.03 * Math.sin(su * 1.3)) * in));
        c.glowEnd();
        Motion.stars(c, x, y, w, h, su, 14, UiKit.GOLD, 11);
        double fi = c.fade(intro.in(c, 0.1, 0.8));
        Motion.dashedRing(c, fcx, fcy, 70, 1.0, 48, 0.40, -su * 0.05, UiKit.a(UiKit.GOLD, 0.45));
        c.fade(fi);
        Motion.ring(c, new Motion.Pose(fcx, fcy, 50,
                Math.sin(su * 0.27) * 0.20, Math.sin(su * 0.19) * 0.16, 0), 1.0, 1.1,
                UiKit.GOLD, 0.32 * in, 0.16 * in);

        // title and breadcrumb
        Motion.header(c, intro, editId.isEmpty() ? "FORGE A CUSTOM VOW" : "EDIT VOW",
                "BINDING VOWS / " + (socket >= 0 ? "SOCKET " + VowsUi.roman(socket + 1) + " / " : "")
                        + "CUSTOM",
                x + 12, y + 9, 1.35f, UiKit.GOLD, UiKit.GOLD);

        double bz = Motion.beginIn(c, intro.in(c, 0.3, 0.5), 1, 14);
        boolean discarding = "back".equals(confirm);
        UiKit.button(c, hots, x + w - 128, y + 8, 70, 14, discarding ? "DISCARD?" : "\u2190 BACK",
                discarding ? UiKit.RESTRICT : UiKit.MID, true, mx2, my2, this::back);
        UiKit.button(c, hots, x + w - 54, y + 8, 46, 14, "TALISMAN", UiKit.MID, true, mx2, my2,
                () -> {
                    // Leaves at once when nothing changed or the discard is already armed;
                    // otherwise back() arms the confirmation.
                    if (spec().encode().equals(draftBase) || "back".equals(confirm)) {
                        confirm = null;
                        ui.go(VowsUi.Page.TALISMAN);
                    } else {
                        back();
                    }
                });
        Motion.endIn(c, bz);

        // The target tilt is the point difference over 12, clamped to ±1 and scaled by the intro.
        // Example: 9 benefit points against 3 restriction points gives 6 / 12 = 0.5; a difference
        // of 12 or more saturates.
        int pb = s.benefitPoints();
        int pr = s.restrictionPoints();
        // the balance arm tilts with the point difference and sways with its own motion
        double target = Math.max(-1.0, Math.min(1.0, (pb - pr) / 12.0)) * in;
        double angle = beam.to(c, target);
        // The pans swing against the beam's velocity, clamped to ±0.6 rad, plus a small idle sway.
        double swing = Math.max(-0.6, Math.min(0.6, -beam.vel * 0.35)) + Math.sin(su * 1.1) * 0.035;
        double cx = fcx;
        double pivotY = fcy - 18;
        double arm = 53.4;
        // Full tilt gives atan(12 / 52), about 0.23 rad; a positive tilt (benefits heavier) lowers
        // the left end and raises the right.
        double ang = Math.atan2(angle * 12, 52.0);
        double lx = cx - Math.cos(ang) * arm, ly = pivotY + Math.sin(ang) * arm;
        double rx = cx + Math.cos(ang) * arm, ry = pivotY - Math.sin(ang) * arm;
        double e = intro.in(c, 0.2, 0.6);
        // the post and the balance arm
        c.glowBegin();
        Motion.beam(c, cx, fcy + 34, cx, fcy + 34 - 78 * e, 1.2, UiKit.WHITE, 0.80);
        Motion.beam(c, lx, ly, rx, ry, 1.2, UiKit.WHITE, 0.85 * e);
        c.glowEnd();
        // the benefit pan on the left, the restriction pan on the right
        pan(c, lx, ly, swing, UiKit.BENEFIT, e, su, 0);
        pan(c, rx, ry, swing, UiKit.RESTRICT, e, su, 1);
        // a spinning pyramid at the fulcrum
        Motion.solid(c, Motion.TETRA_UP, new Motion.Pose(cx, pivotY - 26,
                        5.5 * Motion.back(e), su * 0.9, 0.5, 0), UiKit.GOLD, UiKit.WHITE, 1.0, 0.9, e);
        c.glowBegin();
        c.dot(cx, pivotY - 26, 4 + Math.sin(su * 2.2), UiKit.a(UiKit.GOLD, 0.6 * e));
        c.glowEnd();
        c.poly(UiKit.a(UiKit.WHITE, 0.85 * e), cx - 9, fcy + 36, cx + 9, fcy + 36, cx,
                fcy + 28, cx, fcy + 28); // the stand's base

        // cost : gives tally, easing to the current points
        String bal = (int) Math.round(costS.to(c, pb)) + " : "
                + (int) Math.round(giveS.to(c, pr));
        double bi = c.fade(intro.in(c, 0.5, 0.5));
        UiKit.textC(c, bal, fcx, fcy + 46, UiKit.WHITE, 1.5f);
        UiKit.textC(c, "COST  :  GIVES", fcx, fcy + 61, UiKit.DIM, 0.55f);
        c.fade(bi);

        // ---- live validation line ----
        String why = VowsModel.cantSave(s);
        if (picked.isEmpty()) {
            why = "Add benefits on the left and restrictions on the right.";
        }
        boolean ready = why == null;
        if (ready && !wasReady) {
            readyClock.restart(c);
        }
        wasReady = ready;
        if (ready) {
            Motion.bloom(c, cx, pivotY - 26, readyClock.age(c) * 1.2, 40, UiKit.GOLD);
            c.glowBegin();
            c.line(cx - 50, fcy + 74.5, cx + 50, fcy + 74.5, 6,
                    UiKit.a(UiKit.GOLD, 0.08 + 0.06 * Math.sin(su * 3)));
            c.glowEnd();
            UiKit.textC(c, "BALANCED \u00b7 READY TO FORGE", fcx, fcy + 70, UiKit.GOLD, 0.66f);
            // The grade index is raised to at least 1 before the lookup.
            UiKit.textC(c, "OPENS AT " + Comp.GRADES[Math.max(1, Grading.specGrade(s))].toUpperCase(
                    Locale.ROOT), fcx, fcy + 79, UiKit.DIM, 0.58f);
        } else {
            // the reason, wrapped onto up to three lines
            List<String> whyLines = UiKit.wrap(c, why, 176, 0.62f);
            // Wrapped reasons longer than three lines are cut off.
            for (int i = 0; i < Math.min(3, whyLines.size()); i++) {
                UiKit.textC(c, whyLines.get(i), fcx, fcy + 70 + i * 8,
                        picked.isEmpty() ? UiKit.DIM : UiKit.RESTRICT, 0.62f);
            }
        }

        // left column, benefits
        double db = Motion.beginIn(c, intro.in(c, 0.3, 0.6), -1, 26);
        column(c, x + 10, y + 42, 170, h - 76, 2, s, blocked, mx2, my2);
        Motion.endIn(c, db);

        // right column, restrictions then conditions
        double dr = Motion.beginIn(c, intro.in(c, 0.4, 0.6), 1, 26);
        rightColumn(c, x + w - 180, y + 42, 170, h - 76, s, blocked, mx2, my2);
        Motion.endIn(c, dr);

        // ---- bottom row ----
        int by = y + h - 24;
        double bottomFade = c.fade(intro.in(c, 0.55, 0.5));
        UiKit.sep(c, x + 10, by - 4, w - 20, UiKit.GOLD);
        c.text("VOW NAME", x + 10, by + 4, UiKit.DIM, 0.6f);
        fx = x + 48;
        fy = by + 1;
        fw = 140;
        c.fill(fx - 2, by, fx + fw + 2, by + 15, -15854048);
        UiKit.outline(c, fx - 2, by, fw + 4, 15, UiKit.a(UiKit.TEXT, 0.25));

        // Swearing needs a free socket and no running swear lock; saving is allowed either way.
        boolean forgeLocked = !(ClientHooks.active.size() < ClientHooks.maxVows
                && ClientHooks.lockSecondsLeft() <= 0);
        boolean canForge = ready && !saving;
        int bbw = 84;
        UiKit.button(c, hots, x + w - 10 - bbw, by, bbw, 15, saving ? "SAVING\u2026" : "FORGE & SWEAR",
                UiKit.GOLD, canForge && !forgeLocked, mx2, my2, () -> save(true));
        UiKit.button(c, hots, x + w - 14 - bbw - 64, by, 64, 15, saving ? "\u2026" : editId.isEmpty() ? "SAVE ONLY" : "SAVE",
                UiKit.MID, canForge,
                mx2, my2, () -> save(false));
        // The tip shows only while the button is disabled, explaining why.
        if (UiKit.in(mx2, my2, x + w - 10 - bbw, by, bbw, 15) && (!canForge || forgeLocked)) {
            // Priority of the tip text: the validation reason first, then a running save, then
            // the lock timer, then full sockets.
            String fwhy = why != null ? why
                    : saving ? "Saving\u2026"
                    : ClientHooks.lockSecondsLeft() > 0
                    ? "Forge locked: " + ClientHooks.mmss(ClientHooks.lockMillisLeft())
                    + " left. You can still save it."
                    : "Every socket is sworn. Save it now and swear it once a socket is free.";
            tip = new UiKit.Tip("Forge & swear", List.of(fwhy), UiKit.GOLD);
        } else if (UiKit.in(mx2, my2, x + w - 14 - bbw - 64, by, 64, 15) && why != null) {
            tip = new UiKit.Tip("Save", List.of(why), UiKit.MID);
        }
        // The slot tally is fitted into the gap between the name box and the SAVE button.
        int tallyRight = x + w - 14 - bbw - 64 - 6;
        int tallyX = fx + fw + 10;
        String left = "Benefits " + VowsModel.count(picked, 2) + "/" + VowsModel.slots(2)
                + " \u00b7 restrictions " + VowsModel.count(picked, 0) + "/" + VowsModel.slots(0)
                + " \u00b7 conditions " + VowsModel.count(picked, 1) + "/" + VowsModel.slots(1);
        c.text(UiKit.fit(c, left, tallyRight - tallyX, 0.58f), tallyX, by + 4, UiKit.DIM, 0.58f);
        // the divider under FORGE & SWEAR pulses while the vow can be sworn
        if (canForge && !forgeLocked) {
            c.glowBegin();
            c.line(x + w - 10 - bbw, by + 15, x + w - 10, by + 15, 2,
                    UiKit.a(UiKit.GOLD, 0.30 + 0.25 * Math.sin(su * 3)));
            c.glowEnd();
        }

        c.fade(bottomFade);

        // The catalogue is drawn last so it sits over the page; sw = 0 while it is closed stops
        // fields() from offering the search box.
        if (modal) {
            catalog(c, x, y, w, h, mx, my, blocked);
        } else {
            sw = 0;
        }
    }

    /**
     * The dish hangs pw px from the arm end along (sin angle, cos angle), so angle 0 hangs
     * straight down; the chains run to two rim points offset ph px on either side.
     */
    private void pan(UiCanvas c, double x, double y, double angle, int color, double alpha,
                     double age, int which) {
        double cx = Math.sin(angle), cy = Math.cos(angle);
        double pw = 26, ph = 12;
        double tx = x + cx * pw, ty = y + cy * pw;
        // chains and the dish all carry the pan's hue
        c.glowBegin();
        Motion.beam(c, x, y, tx - cy * ph, ty + cx * ph, 0.8, color, 0.9 * alpha);
        Motion.beam(c, x, y, tx + cy * ph, ty - cx * ph, 0.8, color, 0.9 * alpha);
        c.glowEnd();
        c.poly(UiKit.a(color, 0.5 * alpha), tx - 14, ty, tx + 14, ty, tx + 6, ty + 5,
                tx - 6, ty + 5);
        Motion.Pose dish = new Motion.Pose(tx, ty, 14, 0, 1.25, 0);
        Motion.ring(c, dish, 1.0, 1.1, color, 0.90 * alpha, 0.35 * alpha);
        // a mote circling each rim, the two pans half a turn apart
        double[] seat = Motion.onRing(dish, 1.0, age * 1.2 + which * Math.PI);
        c.glowBegin();
        c.dot(seat[0], seat[1], 2.6, UiKit.a(UiKit.WHITE, (seat[2] < 0 ? 0.7 : 0.25) * alpha));
        c.dot(tx, ty + 2, 6, UiKit.a(color, 0.18 * alpha));
        c.glowEnd();
    }

    private void header(UiCanvas c, int x, int y, int w, String title, int color, String right) {
        c.text(title, x, y, color, 0.72f);
        UiKit.textR(c, right, x + w, y, UiKit.WHITE, 0.62f);
        UiKit.sep(c, x, y + 9, w, color);
    }

    /**
     * Draws the benefits column (it is called with kind 2, and the header and button text are
     * fixed to benefits). The add button is disabled once the slot count is reached, and a hover
     * tip then explains the grade limit.
     */
    private void column(UiCanvas c, int x, int y, int w, int h, int kind, VowSpec s,
                        Map<Comp, String> blocked, int mx, int my) {
        int used = VowsModel.count(picked, kind);
        header(c, x, y, w, "+ BENEFITS  " + used + "/" + VowsModel.slots(kind), UiKit.BENEFIT,
                "COST " + s.benefitPoints());

        int cy0 = y + 13;
        int off = 0;
        for (Comp comp : new ArrayList<>(picked.keySet())) {
            if (VowsModel.kind(comp) != kind) continue;
            effectRow(c, comp, x, cy0 + off, w, UiKit.BENEFIT, mx, my);
            off += ROW;
        }
        boolean addOn = used < VowsModel.slots(kind);
        UiKit.button(c, hots, x, cy0 + off + 2, 90, 13, "+ ADD BENEFIT", UiKit.BENEFIT, addOn,
                mx, my, () -> openCatalog(kind));
        if (!addOn && UiKit.in(mx, my, x, cy0 + off + 2, 90, 13)) {
            tip = new UiKit.Tip("Benefits full",
                    List.of("Your grade allows " + VowsModel.slots(kind) + " benefits in one vow."),
                    UiKit.BENEFIT);
        }
    }

    /**
     * Lays out restrictions, their add button, the conditions header, condition rows and their add
     * button in one scrolled strip. Items are drawn only when they fit inside [cTop, cBot], and
     * the scroll position still advances for every item so the layout stays fixed.
     */
    private void rightColumn(UiCanvas c, int x, int y, int w, int h, VowSpec s,
                             Map<Comp, String> blocked, int mx, int my) {
        int nr = VowsModel.count(picked, 0);
        int nc = VowsModel.count(picked, 1);
        // Estimated content height. Example: 4 restrictions, 3 conditions, h 120 gives 13 + 84 +
        // 18 + 13 + 39 + 18 = 185, so rmax is 65 and rscroll is clamped to 0..65.
        int total = 13 + nr * ROW + 18 + 13 + nc * CROW + 18;
        rmax = Math.max(0, total - h);
        rscroll = Math.max(0, Math.min(rscroll, rmax));
        int cy = y - rscroll;
        final int cTop = y;
        final int cBot = y + h;

        if (cy >= cTop - 1) {
            header(c, x, cy, w, "\u2212 RESTRICTIONS  " + nr + "/" + VowsModel.slots(0), UiKit.RESTRICT,
                    "GIVES " + s.restrictionPoints());
        }
        cy += 13;
        for (Comp comp : new ArrayList<>(picked.keySet())) {
            if (VowsModel.kind(comp) != 0) continue;
            if (cy >= cTop && cy + ROW <= cBot) {
                effectRow(c, comp, x, cy, w, UiKit.RESTRICT, mx, my);
            }
            cy += ROW;
        }
        if (cy >= cTop && cy + 15 <= cBot) {
            boolean addR = nr < VowsModel.slots(0);
            UiKit.button(c, hots, x, cy + 2, 104, 13, "+ ADD RESTRICTION", UiKit.RESTRICT, addR,
                    mx, my, () -> openCatalog(0));
        }
        cy += 20;

        if (cy >= cTop && cy + 10 <= cBot) {
            header(c, x, cy, w, "\u25b8 CONDITIONS  " + nc + "/" + VowsModel.slots(1), UiKit.GOLD,
                    nc == 0 ? "OPTIONAL" : "");
        }
        cy += 13;
        for (Comp comp : new ArrayList<>(picked.keySet())) {
            if (VowsModel.kind(comp) != 1) continue;
            if (cy >= cTop && cy + CROW <= cBot) {
                // The hover strip is CROW - 1 high, and the tooltip is suppressed while over the
                // remove cross.
                boolean hot = UiKit.in(mx, my, x, cy, w, CROW - 1);
                UiKit.slantRow(c, x, cy, w, CROW - 1, UiKit.GOLD, hot ? 0.6 : 0.3, false);
                c.text(UiKit.fit(c, comp.title, w - 60, 0.7f), x + 6, cy + 3, UiKit.TEXT, 0.7f);
                UiKit.textR(c, "+" + comp.points(mag(comp)) + " pts", x + w - 16, cy + 3, UiKit.GOLD, 0.6f);
                removeX(c, comp, x + w - 12, cy + 1, mx, my);
                if (hot && !UiKit.in(mx, my, x + w - 12, cy + 1, 10, 10)) {
                    tip = new UiKit.Tip(comp.title, Tips.comp(comp, mag(comp), ClientHooks.effGrade()), UiKit.GOLD);
                }
            }
            cy += CROW;
        }
        if (cy >= cTop && cy + 15 <= cBot) {
            boolean addC = nc < VowsModel.slots(1);
            UiKit.button(c, hots, x, cy + 2, 98, 13, "+ ADD CONDITION", UiKit.GOLD, addC,
                    mx, my, () -> openCatalog(1));
        }

        if (rmax > 0) {
            // The thumb length is the visible share of the track, at least 12. With h 120 and
            // total 185 it is 77, and it moves over the remaining 43 px in proportion to rscroll /
            // rmax.
            int th = Math.max(12, h * h / total);
            int ty = y + (h - th) * rscroll / rmax;
            c.fill(x + w + 3, y, x + w + 5, y + h, UiKit.a(UiKit.TEXT, 0.08));
            c.fill(x + w + 3, ty, x + w + 5, ty + th, UiKit.a(UiKit.RESTRICT, 0.7));
        }
    }

    private void removeX(UiCanvas c, Comp comp, int rx, int ry, int mx, int my) {
        boolean hot = UiKit.in(mx, my, rx, ry, 10, 10);
        UiKit.textC(c, "\u2715", rx + 5, ry + 1, hot ? UiKit.WHITE : UiKit.DIM, 0.7f);
        // Removing drops the effect only from picked; mags keeps its strength for a later re-add.
        hots.add(rx, ry, 10, 10, () -> picked.remove(comp));
        if (hot) {
            tip = new UiKit.Tip("Remove " + comp.title, List.of("Takes it out of this vow."), UiKit.MID);
        }
    }

    private void effectRow(UiCanvas c, Comp comp, int x, int y, int w, int color, int mx, int my) {
        boolean hot = UiKit.in(mx, my, x, y, w, ROW - 2);
        UiKit.slantRow(c, x, y, w, ROW - 2, color, hot ? 0.7 : 0.35, true);
        c.compIcon(comp, x + 4, y + 2, 9, 1f);
        c.text(UiKit.fit(c, comp.title, w - 74, 0.72f), x + 16, y + 3, UiKit.TEXT, 0.72f);
        removeX(c, comp, x + w - 12, y + 1, mx, my);

        if (comp.hasMagnitude()) {
            int m = mag(comp);
            int hi = Math.max(comp.min, VowsModel.maxFor(comp));
            comp.describeRaw(m);
            String small = UiKit.fit(c, valueText(comp, m), 54, 0.62f);
            UiKit.textR(c, small, x + w - 15, y + 3, color, 0.62f);
            int stepY = y + 11;
            // Each stepper is enabled only when one more step stays inside [comp.min, hi], and a
            // disabled one registers no click region.
            boolean minus = m - comp.step >= comp.min;
            boolean plus = m + comp.step <= hi;
            stepBtn(c, x + 16, stepY, "\u2212", minus, mx, my, () -> step(comp, -1));
            stepBtn(c, x + w - 24, stepY, "+", plus, mx, my, () -> step(comp, 1));
            // small meter, one unit per step
            int range = hi - comp.min;
            // The meter splits the range into steps. Example: min 1, step 1, hi 5 gives 5 steps;
            // at m 3, fill is 3, so three segments are lit. Above 14 steps a continuous bar is
            // filled in proportion to fill / totalSteps.
            int totalSteps = Math.max(1, range / Math.max(1, comp.step) + 1);
            int fill = (m - comp.min) / Math.max(1, comp.step) + 1;
            int meterX = x + 28;
            int meterW = w - 56;
            if (totalSteps <= 14) {
                // few steps: one segment per step
                int gap = 2;
                // With w 170 the meter is 114 wide; 5 steps with 2 px gaps give (114 - 8) / 5 = 21
                // px per segment.
                int segW = Math.max(2, (meterW - gap * (totalSteps - 1)) / totalSteps);
                for (int k = 0; k < totalSteps; k++) {
                    int segX = meterX + k * (segW + gap);
                    c.fill(segX, stepY + 3, segX + segW, stepY + 6, k < fill ? color : -13945278);
                }
            } else {
                c.fill(meterX, stepY + 3, meterX + meterW, stepY + 6, -13945278);
                c.fill(meterX, stepY + 3, meterX + meterW * fill / totalSteps, stepY + 6, color);
            }
            // The tooltip is held back over the remove cross and both steppers, so they show their
            // own feedback.
            if (hot && !UiKit.in(mx, my, x + w - 12, y + 1, 10, 10)
                    && !UiKit.in(mx, my, x + 16, stepY, 10, 9)
                    && !UiKit.in(mx, my, x + w - 24, stepY, 10, 9)) {
                tip = new UiKit.Tip(comp.title, Tips.comp(comp, m, ClientHooks.effGrade()), color);
            }
        } else {
            // effects without a magnitude: their description and fixed points
            String desc = comp.describe(0);
            c.text(Tips.prefix(comp).trim() + " " + UiKit.fit(c, desc, w - 30, 0.6f),
                    x + 16, y + 11, UiKit.DIM, 0.6f);
            // Restrictions show their points with a plus and benefits with a minus, matching the
            // COST : GIVES tally.
            UiKit.textR(c, (comp.restriction ? "+" : "\u2212") + comp.points(0) + " pts",
                    x + w - 15, y + 3, color, 0.62f);
            if (hot && !UiKit.in(mx, my, x + w - 12, y + 1, 10, 10)) {
                tip = new UiKit.Tip(comp.title, Tips.comp(comp, 0, ClientHooks.effGrade()), color);
            }
        }
    }

    /** The effect's strength with its unit appended; benefits get a leading plus. */
    static String valueText(Comp comp, int m) {
        String u = comp.unit == null ? "" : comp.unit.trim();
        String sign = comp.restriction ? "" : "+";
        return sign + m + u;
    }

    private void stepBtn(UiCanvas c, int x, int y, String label, boolean on, int mx, int my,
                         Runnable click) {
        boolean hot = on && UiKit.in(mx, my, x, y, 10, 9);
        c.fill(x, y, x + 10, y + 9, hot ? -14800328 : -15854048);
        UiKit.outline(c, x, y, 10, 9, UiKit.a(on ? UiKit.TEXT : UiKit.FAINT, on ? 0.5 : 0.25));
        UiKit.textC(c, label, x + 5, y + 1, on ? (hot ? UiKit.WHITE : UiKit.TEXT) : UiKit.FAINT, 0.7f);
        if (on) {
            hots.add(x, y, 10, 9, click);
        }
    }

    /**
     * Resetting sw makes the catalogue's first frame place the search box and request a rebuild.
     */
    void openCatalog(int kind) {
        catalogClockReset();
        catalogKind = kind;
        catalogCat = null;
        csearch = "";
        cscroll = 0;
        sw = 0; // the search box is placed when the catalogue renders
        ui.act.rebuild();
    }

    /** Restart the catalogue's open animation and the grid's fly-in. */
    void catalogClockReset() {
        catClock.reset();
        shownCat = null;
    }

    /** Modal effect picker for one kind, filtered by the search box: categories on the left, a
     *  two-column grid on the right. Clicking a picked effect removes it. */
    private void catalog(UiCanvas c, int x, int y, int w, int h, int mx, int my,
                         Map<Comp, String> blocked) {
        int kind = catalogKind;
        // The kind picks the accent colour: 2 benefit, 0 restriction, otherwise (conditions) gold.
        int col = kind == 2 ? UiKit.BENEFIT : (kind == 0 ? UiKit.RESTRICT : UiKit.GOLD);
        double su = Motion.sec(c);
        // the backdrop fades in and the card pops from its centre
        double ci = catClock.in(c, 0.0, 0.3);
        c.fill(x, y, x + w, y + h, UiKit.a(-1006369264, 0.77 * ci));
        int cardX = x + 24, cardY = y + 14, cardW = w - 48, cardH = h - 28;
        double zz = Motion.beginPop(c, ci, cardX + cardW / 2.0, cardY + cardH / 2.0);
        c.fill(cardX, cardY, cardX + cardW, cardY + cardH, -100070894);
        UiKit.outline(c, cardX, cardY, cardW, cardH, UiKit.a(col, 0.45));
        UiKit.corners(c, cardX, cardY, cardW, cardH, 7, col);
        Motion.sweep(c, cardX + 7, cardY, cardW - 14, su, 0, col, 0.6);
        // swallow clicks behind the modal
        hots.add(x, y, w, h, () -> {
        });

        UiKit.title(c, "ADD A " + (kind == 2 ? "BENEFIT" : (kind == 0 ? "RESTRICTION" : "CONDITION")),
                cardX + 10, cardY + 8, UiKit.WHITE, 1.2f);
        c.text(VowsModel.count(picked, kind) + " / " + VowsModel.slots(kind)
                + " IN THIS VOW \u00b7 CLICK TO ADD OR REMOVE", cardX + 10, cardY + 21, col, 0.62f);
        UiKit.button(c, hots, cardX + cardW - 46, cardY + 6, 38, 13, "DONE", col, true, mx, my, () -> {
            catalogKind = -1;
            ui.act.rebuild();
        });

        // The first modal frame (sw still 0) places the search box and asks for a rebuild so
        // fields() returns it right away.
        boolean rebuildCat = sw == 0;
        sx = cardX + cardW - 176;
        sy = cardY + 7;
        sw = 120;
        if (rebuildCat) {
            ui.act.rebuild(); // type straight into the freshly-shown box
        }
        c.fill(sx - 2, sy - 1, sx + sw + 2, sy + 12, -15854048);
        UiKit.outline(c, sx - 2, sy - 1, sw + 4, 13, UiKit.a(UiKit.TEXT, 0.25));

        Map<String, List<Comp>> cats = VowsModel.catalog(kind, csearch);
        // When the chosen category vanishes, for example after a narrower search, the first
        // category the map yields is chosen, or null when nothing matches.
        if (catalogCat == null || !cats.containsKey(catalogCat)) {
            catalogCat = cats.isEmpty() ? null : cats.keySet().iterator().next();
        }
        int cy = cardY + 34;
        int catW = 104;
        for (var e : cats.entrySet()) {
            // Category tabs that would overflow the card bottom are not drawn.
            if (cy + 13 > cardY + cardH - 6) {
                break;
            }
            String cat = e.getKey();
            int iconColor = VowPanel.catColor(cat);
            int n = 0;
            for (Comp comp2 : e.getValue()) {
                if (picked.containsKey(comp2)) n++;
            }
            // A tab's label counts how many of its effects are already in the draft.
            String label = cat + (n > 0 ? "  \u00b7" + n : "");
            UiKit.tab(c, hots, cardX + 8, cy, catW, 13, label, cat.equals(catalogCat), iconColor, mx, my,
                    () -> {
                        catalogCat = cat;
                        cscroll = 0;
                    });
            cy += 14;
        }
        if (cats.isEmpty()) {
            c.text("No effect matches \"" + csearch.trim() + "\".", cardX + 10, cardY + 40,
                    UiKit.DIM, 0.75f);
        }

        // the grid replays its fly-in whenever the chosen category changes
        if (!Objects.equals(shownCat, catalogCat)) {
            shownCat = catalogCat;
            gridClock.restart(c);
        }

        List<Comp> comps = catalogCat == null ? List.of() : cats.get(catalogCat);
        int gx = cardX + 8 + catW + 8;
        int gy = cardY + 34;
        int gw = cardW - 8 - catW - 16;
        int gh = cardY + cardH - 8 - gy;
        int cellW = (gw - 6) / 2;
        int ch = 22;
        // Two columns need ceil(n / 2) rows of 22 px; cmax is the overflow beyond the grid height.
        int rows = (comps.size() + 1) / 2;
        cmax = Math.max(0, rows * ch - gh);
        cscroll = Math.max(0, Math.min(cscroll, cmax));
        for (int i = 0; i < comps.size(); i++) {
            Comp comp = comps.get(i);
            int ccx = gx + (i % 2) * (cellW + 6);
            int ccy = gy + (i / 2) * ch - cscroll;
            // Cells not wholly inside the grid are skipped, since the grid is not clipped.
            if (ccy < gy - 1 || ccy + ch - 2 > gy + gh) {
                continue;
            }
            // cells fly in staggered by their position in the grid
            double cz = Motion.beginIn(c, gridClock.in(c,
                    0.05 + ((ccy - gy) / ch * 2 + (i % 2)) * 0.025, 0.3), 1, 12.0);
            boolean on = picked.containsKey(comp);
            // an effect that can't be added shows why instead of being clickable
            String conflict = VowsModel.cantAdd(comp, picked, blocked);
            // A conflict greys out and disables only effects that are not yet picked, so picked
            // effects can still be removed.
            boolean blk = conflict != null && !on;
            boolean hot = UiKit.in(mx, my, ccx, ccy, cellW, ch - 2);
            UiKit.slantRow(c, ccx, ccy, cellW, ch - 2, on ? col : UiKit.TEXT,
                    on ? 1.0 : (hot && !blk ? 0.5 : 0.18), on);
            c.compIcon(comp, ccx + 4, ccy + 3, 14, blk ? 0.4f : 1f);
            c.text(UiKit.fit(c, (blk ? "\u2716 " : "") + comp.title, cellW - 24, 0.72f), ccx + 21, ccy + 3,
                    blk ? UiKit.FAINT : (on ? UiKit.WHITE : UiKit.TEXT), 0.72f);
            String sub = blk ? UiKit.fit(c, conflict, cellW - 24, 0.56f)
                    : (comp.hasMagnitude()
                    ? "up to " + VowsModel.maxFor(comp) + (comp.unit == null ? "" : comp.unit.trim())
                    + " \u00b7 from " + Comp.GRADES[Math.max(1, comp.grade)]
                    : comp.points(0) + " pts \u00b7 from " + Comp.GRADES[Math.max(1, comp.grade)]);
            c.text(UiKit.fit(c, sub, cellW - 24, 0.56f), ccx + 21, ccy + 12,
                    blk ? UiKit.a(UiKit.RESTRICT, 0.8) : UiKit.DIM, 0.56f);
            if (on || !blk) {
                hots.add(ccx, ccy, cellW, ch - 2, () -> toggle(comp));
            }
            if (hot) {
                // A blocked effect's tooltip leads with the conflict reason, ahead of its normal
                // description.
                List<String> tipBody = new ArrayList<>(Tips.comp(comp, mag(comp), ClientHooks.effGrade()));
                if (blk) {
                    tipBody.add(0, conflict);
                }
                tip = new UiKit.Tip(comp.title, tipBody, col);
            }
            Motion.endIn(c, cz);
        }
        if (cmax > 0) {
            int gth = Math.max(12, gh * gh / (rows * ch));
            int gty = gy + (gh - gth) * cscroll / cmax;
            c.fill(cardX + cardW - 5, gy, cardX + cardW - 3, gy + gh, UiKit.a(UiKit.TEXT, 0.08));
            c.fill(cardX + cardW - 5, gty, cardX + cardW - 3, gty + gth, UiKit.a(col, 0.7));
        }
        Motion.endIn(c, zz);
    }

    // ---- input ----

    public boolean click(double mx, double my) {
        // A click on either text box is declined so the text field itself takes focus.
        if (catalogKind >= 0 && sw > 0 && UiKit.in(mx, my, sx - 2, sy - 1, sw + 4, 13)) {
            return false; // let the catalogue search box regain focus
        }
        if (catalogKind < 0 && fw > 0 && UiKit.in(mx, my, fx - 2, fy - 1, fw + 4, 15)) {
            return false; // let the forge name box regain focus
        }
        return hots.click(mx, my);
    }

    /**
     * Only the sign of d counts: one notch moves 22 px in the grid or ROW in the right column,
     * clamped to the last computed maximum; scroll input is always reported as handled.
     */
    public boolean scroll(double mx, double my, double d) {
        if (catalogKind >= 0) {
            cscroll = Math.max(0, Math.min(cmax, cscroll - (int) Math.signum(d) * 22));
        } else {
            rscroll = Math.max(0, Math.min(rmax, rscroll - (int) Math.signum(d) * ROW));
        }
        return true;
    }
}
