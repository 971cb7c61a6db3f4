#!/usr/bin/env python3
"""Writes the placeholder menu assets into src/main/assets (battle/ is left alone).

Plain text layouts (.ung), sprites (.uif), solid-colour PNGs, tiny OGG sounds and music, and the
texts.csv labels. Formats: README.md "Asset formats". Run: cd tools/genassets && python3 gen.py && python3 check.py
Buttons the code draws no string on get a word baked into their own region of menu/3.png
(labels.BUTTON_WORDS, labels.SPRITE_WORDS), drawn by Gen.java (JDK only).
"""
import os, re, struct, subprocess, zlib, zipfile, io, shutil, sys

sys.path.insert(0, os.path.dirname(__file__))
from layouts import SCENES, SPRITE_ANCHORS, AREAS, CELLS
from labels import LABELS, BUTTON_WORDS, SPRITE_WORDS

HERE = os.path.dirname(os.path.abspath(__file__))
MAIN = os.path.dirname(os.path.dirname(HERE))
OUT = MAIN + "/src/main/assets"
SRC = MAIN + "/src/main/java"
LANGS = ["en", "fr", "de", "zh_cn", "ja", "zh_tw"]


def write(path, data):
    full = os.path.join(OUT, path)
    os.makedirs(os.path.dirname(full), exist_ok=True)
    mode = "wb" if isinstance(data, bytes) else "w"
    with open(full, mode) as f:
        f.write(data)


# ---------------------------------------------------------------- PNG
def png(w, h, rgb, inset=0):
    """One solid shape: a filled rectangle (inset px of transparency around it), palette PNG."""
    palette = bytes([0, 0, 0]) + bytes(rgb)
    trns = bytes([0, 255])
    rows = b""
    for y in range(h):
        inside_y = inset <= y < h - inset
        row = bytes([1 if inside_y and inset <= x < w - inset else 0 for x in range(w)])
        rows += b"\0" + row
    def chunk(t, d):
        return struct.pack(">I", len(d)) + t + d + struct.pack(">I", zlib.crc32(t + d) & 0xffffffff)
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 3, 0, 0, 0))
            + chunk(b"PLTE", palette) + chunk(b"tRNS", trns)
            + chunk(b"IDAT", zlib.compress(rows, 9)) + chunk(b"IEND", b""))


# Texture slot -> (file, colour). Mid/dark colours so white system-font text stays readable.
TEXTURES = {
    0: ("menu/0a.png", (28, 36, 56)),      # backgrounds, strips
    2: ("menu/1.png", (0, 96, 110)),       # logo / title art (GameFlags.enabled)
    3: ("menu/3.png", (30, 80, 190)),      # buttons
    4: ("menu/4.png", (30, 130, 60)),      # icons
    5: ("menu/5.png", (80, 50, 120)),      # bars and info panels
    10: ("menu/z8.png", (130, 40, 40)),
    11: ("menu/z81.png", (40, 100, 100)),
    12: ("menu/z82.png", (100, 70, 40)),
    13: ("menu/z83.png", (90, 90, 90)),
    14: ("menu/z84.png", (110, 40, 110)),
}
TEXT_COLOURS = {"text.png": (170, 90, 20), "text2.png": (150, 40, 90), "text3.png": (60, 110, 150),
                "text4.png": (120, 100, 30)}
TEX = 256  # plain parts use source rect 0,0,w,h with w,h <= 256
PRESSED = (15, 45, 120)  # the pressed frame of a button sprite on texture 3


class Atlas:
    """Texture 3 (buttons): the plain block at 0,0 and, packed in shelves beside and below it, one
    region per worded button part. Drawn by Gen.java once all layouts are written."""
    WIDTH = 512

    def __init__(self):
        self.regions = []  # (x, y, w, h, rgb, word)
        self.x, self.y, self.shelf = 0, 0, 0
        self.add(140, 32, TEXTURES[3][1], None)  # the plain block: the widest/tallest plain part

    def add(self, w, h, rgb, word):
        if self.x + w > self.WIDTH:
            self.x, self.y, self.shelf = 0, self.y + self.shelf, 0
        r = (self.x, self.y, w, h, rgb, word)
        self.regions.append(r)
        self.x += w
        self.shelf = max(self.shelf, h)
        return r[0], r[1]

    def orders(self):
        height = 256
        while height < self.y + self.shelf:
            height *= 2
        out = ["png %s %d %d" % (os.path.join(OUT, TEXTURES[3][0]), self.WIDTH, height)]
        for x, y, w, h, rgb, word in self.regions:
            out.append("%s %d %d %d %d %d %d %d%s" % ("word" if word else "rect", x, y, w, h, rgb[0], rgb[1], rgb[2],
                                                     " " + word if word else ""))
        return "\n".join(out) + "\n"


ATLAS = Atlas()


def gen_atlas():
    subprocess.run(["java", os.path.join(HERE, "Gen.java")], input=ATLAS.orders().encode(), check=True)


def gen_pngs():
    for slot, (path, rgb) in TEXTURES.items():
        if slot != 3:  # texture 3 is the atlas, drawn by gen_atlas
            write(path, png(TEX, TEX, rgb))
    write("menu/2.png", png(TEX, TEX, (0, 110, 80)))        # the other title art (GameFlags off)
    write("menu/0.png", png(TEX, TEX, (170, 30, 30)))        # publisher logo (buttons[0])
    write("menu/1_0.png", png(TEX, TEX, (150, 160, 190)))    # loading screen (slot 1)
    for lang in LANGS:
        for name, rgb in TEXT_COLOURS.items():
            write("menu/%s/%s" % (lang, name), png(TEX, TEX, rgb))


# ---------------------------------------------------------------- layouts
def part(tex, w, h, x, y, word=None, rgb=None):
    """A part row; with a word (texture 3 only) it gets its own atlas region holding the word."""
    assert tex == 3 or not word, "words live on texture 3 only"
    sx, sy = ATLAS.add(w, h, rgb or TEXTURES[3][1], word) if word else (0, 0)
    return "%d %d %d %d %d 0 %d %d" % (tex, sx, sy, w, h, x, y)


def anchor(eid, w, h, x, y):
    return "%d 0 0 %d %d 0 %d %d" % (-eid, w, h, x, y)


def place(ids):
    """Distinct, non-overlapping cells inside 320x480 (offsets from the draw point 160,240)."""
    n = len(ids)
    cols = 2 if n <= 12 else 3
    w, h, gx, gy = (140, 32, 16, 8) if cols == 2 else (96, 28, 8, 6)
    rows = (n + cols - 1) // cols
    total_w = cols * w + (cols - 1) * gx
    total_h = rows * h + (rows - 1) * gy
    left, top = -total_w // 2, max(-236, -total_h // 2)
    cells = {}
    for k, eid in enumerate(ids):
        c, r = k % cols, k // cols
        cells[eid] = (w, h, left + c * (w + gx), top + r * (h + gy))
    return cells


def scene(name, spec):
    """spec: list of (id, kind); kind 'b' = hit-tested button (blue), 'p' = draw position (panel)."""
    lines = ["# %s: placeholder layout. Anchor rows (-id) mark the elements the screen looks up;" % name,
             "# each has a solid part under it (blue = button, purple = position)."]
    if not spec:
        lines.append(part(0, 256, 24, -128, -240))
        return "\n".join(lines) + "\n"
    if name == "scene_roll_back_old_accounts.ung":
        lines.append(part(0, 256, 24, -128, -240))  # the row offsets may look up id 0: this strip
    ids = [i for i, k in spec if not isinstance(k, tuple) and i not in CELLS.get(name, {})]
    cells = place(ids)
    if name in AREAS:  # moved up to the top of the screen, clear of the area below
        cells = {i: (w, h, x, y - cells[ids[0]][3] - 236) for i, (w, h, x, y) in cells.items()}
    cells.update(CELLS.get(name, {}))
    x0, y0 = min(c[2] for c in cells.values()), min(c[3] for c in cells.values())
    x1, y1 = max(c[2] + c[0] for c in cells.values()), max(c[3] + c[1] for c in cells.values())
    cells["all"] = (x1 - x0, y1 - y0, x0, y0)  # ("c", "all"): an area over every cell
    words = BUTTON_WORDS.get(name, {})
    for eid, kind in spec:
        if not isinstance(kind, tuple):
            w, h, x, y = cells[eid]
            lines.append(part(3 if kind == "b" else 5, w, h, x, y, words.get(eid) if kind == "b" else None))
    for eid, kind in spec:
        w, h, x, y = kind[1:] if kind[0] == "at" else cells[kind[1]] if isinstance(kind, tuple) else cells[eid]
        lines.append(anchor(eid, w, h, x, y))
    return "\n".join(lines) + "\n"


def small_table(name, tex, w, h):
    return "# %s: placeholder, one solid part centred on the draw point\n%s\n" % (name, part(tex, w, h, -w // 2, -h // 2))


# ---------------------------------------------------------------- sprites
def sprite_style(name):
    b = os.path.basename(name)[:-4]
    if b in ("blue_number", "red_number", "white_number", "big_white_number"):
        return 10, 8, 12, 12
    if b == "price":
        return 10, 8, 12, 24
    if b.startswith("fighter") or b.startswith("wingman") or b.startswith("stage_"):
        return 2, 48, 48, 16
    if b in ("volume",):
        return 5, 200, 10, 12
    if b in ("volume_button", "loadingCycle", "connecting", "check", "select"):
        return 4, 20, 20, 12
    if "bar" in b or b.startswith(("buy_", "daily_", "iap_pack", "pack_", "login_", "languages", "text_languages",
                                    "options_item", "render_bar", "layout_buttons", "green_get")):
        return 5, 200, 36, 12
    if b in ("back", "play", "pause", "store", "upgrade_button", "sell_button", "exit_button", "flash_button",
             "back_to_login", "wingman_button", "level", "menu_item_setting", "layout_menu_button", "unlock",
             "watch_ad_bar", "free_gems", "rankup", "rankdown", "ranking_up", "fighter_free_try"):
        return 3, 96, 32, 12
    return 4, 32, 32, 12


def uif(name):
    tex, w, h, frames = sprite_style(name)
    extra = SPRITE_ANCHORS.get(name, [])
    words = SPRITE_WORDS.get(name, {})
    out = ["# %s: placeholder sprite, %d frames of one solid part" % (name, frames)]
    for f in range(frames):
        out.append("frame")
        word, pressed = words.get(f, (None, False))
        out.append(part(tex, w, h, -w // 2, -h // 2, word, PRESSED if pressed else None))
        if f == 0:
            for eid, (aw, ah, ax, ay) in extra:
                out.append(anchor(eid, aw, ah, ax, ay))
    return "\n".join(out) + "\n"


# ---------------------------------------------------------------- sound
def ogg_bytes():
    """A tenth of a second of silence as Ogg Vorbis (oggenc from vorbis-tools). The shipped one is
    kept, so that a re-run changes no sound file."""
    shipped = os.path.join(OUT, "sound", SOUNDS[0] + ".ogg")
    if os.path.exists(shipped):
        return open(shipped, "rb").read()
    raw = "/tmp/genassets_silence.raw"
    with open(raw, "wb") as f:
        f.write(b"\0\0" * 800)
    subprocess.run(["oggenc", "-Q", "-s", "1", "-r", "-B", "16", "-C", "1", "-R", "8000", "-q", "-1", "-o", raw + ".ogg", raw],
                   check=True)
    return open(raw + ".ogg", "rb").read()


SOUNDS = ["explosion_boss", "explosion_fighter", "explosion_ship", "power_full", "power_up", "button", "button_back",
          "win", "coin", "gashapon", "bullet", "explosion_small", "explosion_medium", "thunderbolt_laser",
          "lightning_lock_laser", "lightning_missile", "thunderbolt_lock_missile", "firestorm_laser",
          "firestorm_fire_ball", "fire_tornado_flamethrower", "fire_tornado_gn_missile", "aurora_eball", "void_funnel",
          "desert_missile", "desert_spreadshot", "desert_laser", "desert_laser_s", "tempest_missile",
          "tempest_power_shoot", "tempest_laser", "blizzard_diamond_dust", "blizzard_4laser", "blizzard_icicle_shoot",
          "plasma_laser", "lock_thunder"]


def check_sounds_in_code():
    names = set()
    for dp, dn, fn in os.walk(SRC):
        for f in fn:
            if f.endswith(".java"):
                s = open(os.path.join(dp, f), encoding="utf-8", errors="replace").read()
                names |= set(re.findall(r'loadSound\("(\w+)"', s))
                names |= set(re.findall(r'\w+\.load\("(\w+)"\)', s))
    missing = names - set(SOUNDS)
    if missing:
        raise SystemExit("sounds in the code but not in SOUNDS: %s" % sorted(missing))


# ---------------------------------------------------------------- texts.csv
def gen_texts():
    path = os.path.join(OUT, "texts.csv")
    lines = open(path, encoding="utf-8").read().split("\n")
    header, rows = lines[0], [l for l in lines[1:] if l]
    out = [header]
    for i, row in enumerate(rows):
        key = row.split(",", 1)[0]
        label = LABELS.get(int(key))
        if label is None or int(key) == 201:
            out.append(row)
            continue
        assert "," not in label and '"' not in label
        out.append(",".join([key] + [label] * 6))
    open(path, "w", encoding="utf-8").write("\n".join(out) + "\n")


# ---------------------------------------------------------------- main
def menu_paths():
    s = open(SRC + "/app/game/GameScreen.java", encoding="utf-8").read()
    paths = set(re.findall(r'load(?:Model|ShortArrays|Font)\("(menu/[^"]+)"\)', s))
    for i in range(2, 6):
        paths.add("menu/fighter_lv%d.uif" % i)
        paths.add("menu/fighter_selection_lv%d.uif" % i)
    return sorted(paths)


def main():
    check_sounds_in_code()
    ogg = ogg_bytes()
    # the dialog layouts placed by hand (GameScreen marks the popup's presses on scene_revive's
    # -1 and -3, so unlock_stage's lie on them) are kept as they are
    kept = {p: open(os.path.join(OUT, p)).read() for p in ("menu/scene_revive.ung", "menu/unlock_stage.ung")}
    # clear what an earlier run wrote (everything but battle/, texts.csv and the font)
    for d in ("menu", "sound"):
        shutil.rmtree(os.path.join(OUT, d), ignore_errors=True)
    gen_pngs()
    for p in menu_paths():
        if p.endswith(".png"):
            continue
        base = os.path.basename(p)
        if p.endswith(".uif"):
            write(p, uif(p))
        elif base in SCENES:
            write(p, scene(base, SCENES[base]))
        else:
            write(p, small_table(base, 5 if "back" in base or "bar" in base else 4, 48, 48))
    # logo and loading (GameScreen: /menu/publisher.ung is drawn with the one-texture logo array)
    write("menu/publisher.ung", "# publisher logo: texture 0 of the logo array (menu/0.png)\n" + part(0, 200, 100, -100, -50) + "\n")
    write("menu/loading.uif", "# loading screen sprite, 4 frames (texture 1 = menu/1_0.png)\n"
          + "".join("frame\n" + part(1, 40, 12, -20 + 2 * f, -6) + "\n" for f in range(4)))
    for p, text in kept.items():
        write(p, text)
    gen_atlas()
    write("menu/loading_cycle.ung", "# loading spinner (texture 1)\n" + part(1, 24, 24, -12, -12) + "\n")
    # per-language frame tables: one part on the language's text images (textures 6 to 9)
    tables = ["text_flash_sale_0", "text_flash_sale_1", "text_sale_intro_0", "text_sale_intro_1", "text_sale_buy",
              "text_sale_price_desert", "text_sale_price_tempest", "text_sale_price_crimson", "text_sale_intro_2",
              "text_sale_intro_3", "text_sale_price_desert1", "text_sale_price_tempest1"]
    for lang in LANGS:
        for k, t in enumerate(tables):
            write("menu/%s/%s.ung" % (lang, t), small_table(t, 6 + k % 4, 120, 24))
    # sounds (assets/sound/NAME.ogg), the menu music, one per language variant, and the battle's (no extension)
    for s in SOUNDS:
        write("sound/%s.ogg" % s, ogg)
    for v in range(len(LANGS)):
        write("menu/main_menu%d" % v, ogg)
    write("battle/music", ogg)
    gen_texts()


if __name__ == "__main__":
    main()
