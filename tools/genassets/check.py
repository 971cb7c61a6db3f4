#!/usr/bin/env python3
"""Checks the shipped menu assets: every path the code loads exists, every row parses like
RandomSource does, required ids are present, anchors of a layout do not overlap and lie inside
320x480, texture indices and source rects fit the textures, every hit-tested id is in labels.BUTTON_WORDS and
each worded button part has its own region of menu/3.png."""
import os, re, struct, sys
sys.path.insert(0, os.path.dirname(__file__))
from layouts import SCENES, SPRITE_ANCHORS, AREAS, CELLS
from gen import menu_paths, LANGS, SOUNDS, OUT, TEXTURES
from labels import BUTTON_WORDS, SPRITE_WORDS

def rows(path):
    out = []
    for line in open(path, encoding="utf-8").read().split("\n"):
        t = line.strip()
        if not t or t.startswith("#"):
            continue
        if t in ("frame", "tiles") or t.startswith("flags"):
            out.append(t); continue
        out.append([int(v) for v in re.split(r"[\s,]+", t)])
    return out

def png_size(p):
    d = open(p, "rb").read(24)
    return struct.unpack(">II", d[16:24])

errors = []
need = ["texts.csv", "0/font_0.png", "0/font.uif", "menu/0.png", "menu/publisher.ung", "menu/1_0.png",
        "menu/loading.uif", "menu/loading_cycle.ung", "menu/1.png", "menu/2.png"] + menu_paths()
need += ["menu/%s/%s" % (l, t) for l in LANGS for t in ("text.png", "text2.png", "text3.png", "text4.png")]
need += ["sound/%s.ogg" % s for s in SOUNDS] + ["menu/main_menu%d" % v for v in range(6)] + ["battle/music"]
for p in need:
    if not os.path.exists(os.path.join(OUT, p)):
        errors.append("missing " + p)
sizes = {}
for dp, dn, fn in os.walk(OUT + "/menu"):
    for f in fn:
        if f.endswith(".png"):
            sizes[os.path.join(dp, f)] = png_size(os.path.join(dp, f))
atlas = os.path.join(OUT, TEXTURES[3][0])
tex_min = min(min(s) for p, s in sizes.items() if p != atlas)  # texture 3 (the atlas) is checked on its own size
regions = {}
for dp, dn, fn in os.walk(OUT + "/menu"):
    for f in fn:
        p = os.path.join(dp, f)
        if not (f.endswith(".ung") or f.endswith(".uif")):
            continue
        for r in rows(p):
            if isinstance(r, str):
                continue
            if len(r) < 8:
                errors.append("%s: short row %s" % (p, r)); continue
            if r[0] >= 0:
                if r[0] > 14: errors.append("%s: texture %d" % (p, r[0]))
                tw, th = sizes[atlas] if r[0] == 3 and f != "publisher.ung" else (tex_min, tex_min)
                if r[1] + r[3] > tw or r[2] + r[4] > th: errors.append("%s: rect outside texture" % p)
                if r[0] == 3 and (r[1] or r[2]):
                    regions.setdefault((r[1], r[2]), []).append(f)
            if f == "publisher.ung" and r[0] > 0: errors.append("publisher.ung uses texture > 0")
for name, spec in SCENES.items():
    p = os.path.join(OUT, "menu", name)
    rs = [r for r in rows(p) if not isinstance(r, str)]
    ids = {-r[0]: r for r in rs if r[0] < 0}
    for eid, kind in spec:
        if eid not in ids: errors.append("%s: id -%d missing" % (name, eid))
    boxes = [(eid, ids[eid]) for eid, kind in spec if not isinstance(kind, tuple) and eid in ids]
    for eid, r in boxes:
        x0, y0 = 160 + r[6], 240 + r[7]
        if x0 < 0 or y0 < 0 or x0 + r[3] > 320 or y0 + r[4] > 480:
            errors.append("%s: -%d outside the screen" % (name, eid))
    for eid, kind in spec:  # placed from the bottom edge: getMenuOffset() (480 on the shortest screen) + 240 + y
        if kind[0] == "at" and not (0 <= 160 + kind[3] <= 320 - kind[1] and 0 <= 720 + kind[4] <= 480 - kind[2]):
            errors.append("%s: -%d outside the screen" % (name, eid))
    area = AREAS.get(name)  # a touch area the screen lays over the layout: clear of its elements
    for eid, r in boxes:
        if area and eid not in CELLS.get(name, {}) and r[6] < area[2] + area[0] and area[2] < r[6] + r[3] and r[7] < area[3] + area[1] and area[3] < r[7] + r[4]:
            errors.append("%s: -%d lies on the screen's own touch area" % (name, eid))
    for i in range(len(boxes)):
        for j in range(i + 1, len(boxes)):
            a, b = boxes[i][1], boxes[j][1]
            if a[6] <= b[6] + b[3] and b[6] <= a[6] + a[3] and a[7] <= b[7] + b[4] and b[7] <= a[7] + a[4]:
                errors.append("%s: -%d overlaps -%d" % (name, boxes[i][0], boxes[j][0]))
for name, spec in SCENES.items():
    words = BUTTON_WORDS.get(name, {})
    for eid, kind in spec:
        if kind == "b" and eid not in words: errors.append("%s: button -%d has no entry in BUTTON_WORDS" % (name, eid))
shared = {k: v for k, v in regions.items() if len(v) > 1}
if shared: errors.append("atlas regions used twice: %s" % shared)
n_words = sum(1 for d in BUTTON_WORDS.values() for w in d.values() if w) + sum(len(d) for d in SPRITE_WORDS.values())
if len(regions) != n_words: errors.append("%d worded parts, %d atlas regions" % (n_words, len(regions)))
for path, anchors in SPRITE_ANCHORS.items():
    rs = rows(os.path.join(OUT, path))
    f0 = rs[1:rs.index("frame", 1)] if rs.count("frame") > 1 else rs[1:]
    for eid, _ in anchors:
        if not any(r[0] == -eid for r in f0): errors.append("%s: anchor -%d missing" % (path, eid))
# texts.csv: header + rows in order, 7 columns
lines = [l for l in open(OUT + "/texts.csv", encoding="utf-8").read().split("\n") if l]
for i, l in enumerate(lines[1:]):
    c = l.split(",")
    if c[0] != str(i) or len(c) != 7: errors.append("texts.csv row %d: %s" % (i, l))
print("\n".join(errors) or "ok: %d paths, %d worded button parts" % (len(need), len(regions)))
sys.exit(1 if errors else 0)
