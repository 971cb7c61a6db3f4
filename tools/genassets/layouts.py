"""Which element ids each menu layout holds, from the screens' lookups (see assets-report.md).

SCENES: file -> list of (id, kind); kind "b" = hit-tested button, "p" = a position the screen
draws at, ("c", other) = a clip/area row laid over the cell of id `other` (not drawn), ("at", w, h,
x, y) = an anchor at that cell (not drawn) that the screen places from its bottom edge.
SPRITE_ANCHORS: .uif path -> anchors in frame 0: (id, (w, h, x, y)).
"""

def r(a, b, kind="p"):
    return [(i, kind) for i in range(a, b + 1)]

HELP = r(1, 2, "b") + r(3, 5)          # TutorialStage: bodyFrames[context.state], states 16-19

SCENES = {
    "scene_game_logo.ung": [(5, "p")],                                   # 3: title, boxes 61/71 below -5
    "scene_main_menu.ung": [],                                           # 4: buttons placed by code (queueBox)
    "scene_sound.ung": [(4, "b"), (5, "p"), (6, "p"), (8, "p"), (9, "p"), (11, "p"), (12, "b"), (13, "b"),
                        (14, "b"), (18, "p"), (19, "b"), (20, "b"), (21, "b"), (22, "p"), (23, "p"),
                        (50, ("c", 5)), (60, ("c", 6))],                  # 8: settings
    "scene_language.ung": [(70, "b")] + r(71, 76, "b"),                  # settings language list
    "scene_about.ung": [(1, "p"), (9, "b"), (22, "b"), (40, "b"), (41, "b")] + r(30, 39, "b"),   # 11
    "scene_equip.ung": [(10, "b"), (12, "p"), (50, "b")]                 # 12: one row per slot i = 0..4:
                       + [x for i in range(1, 6) for x in ((i, "p"), (20 + i, "b"), (40 + i, "p"))],  # tile, tap, name
    "scene_equipments_ad0.ung": [(1, "p"), (3, "p"), (4, "p"), (5, "p"), (6, "b"), (7, "b")],
    "scene_equipments_ad1.ung": [(3, "p"), (4, "p"), (5, "p"), (6, "b")],
    "scene_stage_select.ung": [(6, "p"), (7, "p"), (8, "p"), (9, "p"), (16, "p"), (21, "b"), (22, "b"),
                               (64, "b"), (66, "p")] + r(35, 41, "b"),    # 15: stages j = 0..6 -> -35..-41
    "unlock_stage.ung": [(1, "b"), (3, "b")],
    "scence_help0.ung": HELP,                                            # 16
    "scence_help1.ung": HELP + [(6, "p")],                               # 17
    "scence_help2.ung": HELP,                                            # 18
    "scence_help3.ung": HELP + [(7, "p")],                               # 19
    "scene_recharge_ios.ung": [(40, "b"), (45, "p")] + r(1, 10) + r(51, 60, "b"),   # 24: items i = 0..9
    "scene_fighter_selection.ung": [(1, "p"), (2, "p"), (3, "p"), (4, "b"), (5, "p"), (7, "b"), (8, "b"),
                                    (13, "p"), (14, "p"), (21, "p"), (44, "b"), (46, "b"), (77, "p")]
                                   + r(80, 84) + [(85, "b"), (86, "b")],  # 25
    "scene_new_store.ung": [(40, "b"), (45, "p")],                       # 31
    "scene_iap_pack_content.ung": [(3, ("c", "all")), (4, "b"), (5, "b"), (7, "p"), (8, "p"), (9, "p"), (11, "p")],
                                                          # 3: the panel, over all its cells (a tap outside closes)
    "scene_flash_sale.ung": [(1, "p"), (2, "p"), (3, "b")],              # 38
    "scene_wingman_selection.ung": [(1, "b"), (4, "b"), (6, "b"), (10, "b"), (11, "b"), (12, "p"), (17, "p"),
                                    (27, "b")] + r(33, 36, "b"),          # 51 (touch: isHoveredArea)
    "wingman_back.ung": [(1, "b"), (2, "p"), (3, "b")],                 # textTiles: 51's buy-slots panel
    "scene_sell_confirm.ung": [(1, "p"), (2, "p"), (4, "p"), (5, "p"), (6, "b"), (7, "b")],
    "scene_open_capsule.ung": [(2, "p"), (3, "p"), (4, "b"), (10, "b"), (11, "b"), (46, "b")],   # 52
    "scence_rank.ung": [(1, "p"), (2, "b")],                             # 58
    "scene_daily_gift.ung": r(1, 7) + [(10, "b")],                       # 60: days a = 0..6
    "scene_daily_missions.ung": [(70, "b"), (71, "p")]
                                + [(k + s * 7, "b" if k == 7 else "p") for s in range(3) for k in range(1, 8)],  # 61
    "scene_new_login.ung": [(1, "b"), (2, "b")],                         # 64
    "scene_roll_back_old_accounts.ung": r(1, 3) + r(11, 13) + r(21, 23) + [(88, "b")],   # 66
    "scene_pause.ung": [(2, "b"), (3, "b"), (4, "b"),
                        (29, ("at", 40, 40, 116, -288))],                # 69; -29: the HUD's pause button (area 30)
}

SPRITE_ANCHORS = {
    "menu/buy_diamond.uif": [(2, (40, 20, -20, -10))],     # ItemMenuScreen.lockFrame: price spot
    "menu/buy_gold.uif": [(2, (40, 20, -20, -10))],        # ItemMenuScreen.cursorFrame: amount spot
    "menu/volume_button.uif": [(1, (40, 40, -20, -20))],   # settings slider knob: drag area
    "menu/price.uif": [(3, (40, 16, -20, -8))],            # GameScreen.panelFrame: fighter price spot
    "menu/equip_bar.uif": [(1, (30, 30, -95, -15)), (2, (16, 16, 30, -8)), (3, (40, 16, 50, -8))],   # EquipScene.menuSprite: icon, currency, cost
}

# Touch areas a screen lays over its layout by code (w, h, x, y from the draw point): the layout's
# other elements are placed above them, from the top of the screen; an id in CELLS gets that cell.
# 31: the store's scrolled list, below its clip (y 90). 51: the wing-plane cards, two rows of 64 px
# on a 69 px pitch from -17's cell, scrolled sideways, below fighter selection's -46 (its back button).
AREAS = {"scene_new_store.ung": (320, 390, -160, -150), "scene_wingman_selection.ung": (320, 133, -160, 20)}
CELLS = {"scene_wingman_selection.ung": {17: (64, 64, -110, 20)}}
