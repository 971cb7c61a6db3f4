"""Short plain labels for the string indices the code looks up (texts.csv rows, same in every
language column). Read from where each index is drawn; where the meaning is unclear the label is
neutral. Row 201 keeps its P0 placeholder (gen.py leaves it)."""

LABELS = {
    1: "Capsules", 2: "Sort", 3: "Price", 4: "Sort", 5: "Wingmen", 6: "Sell", 7: "Arrange",
    36: "Open 1", 37: "Open 10", 38: "Equipment", 39: "Info", 40: "Open", 41: "Sell this wingman?",
    43: "Play", 44: "Sign in", 47: "Events", 50: "Settings", 52: "Language", 53: "Left hand",
    54: "Right hand", 55: "Sound", 56: "Music", 59: "Equipped",
    74: "Start", 75: "Best", 76: "Coins", 77: "Stage", 78: "Gems", 79: "Enemies", 80: "Stage info",
    81: "times", 82: "Difficulty", 83: "Please wait", 88: "Select stage", 89: "Locked", 90: "Cleared",
    91: "Stage 1", 92: "Stage 2", 93: "Stage 3", 94: "Stage 4", 95: "Stage 5", 96: "Stage 6", 97: "Stage 7",
    106: "Normal", 107: "Hard", 108: "Expert",
    109: "Equip", 110: "Level", 111: "Slot 3", 112: "Slot 5", 113: "Slot 1", 114: "Slot 2", 115: "Slot 4",
    116: "Coins", 117: "Store",
    123: "Game over", 124: "Notice", 125: "Notice", 126: "Notice", 127: "Notice", 128: "OK",
    129: "Unlock", 130: "Buy", 131: "Price", 132: "Continue?", 134: "OK", 135: "Sell", 136: "Back",
    137: "Message", 138: "Message", 139: "Loading", 140: "Please wait", 141: "Connecting",
    142: "Tap to start", 143: "Congratulations", 144: "Stage clear", 146: "Version",
    152: "Reward", 153: "Log out", 154: "Log in", 155: "Sign up",
    157: "Next", 158: "OK", 159: "Back", 160: "Tip", 161: "Tip", 162: "Drag to move", 163: "Tip",
    164: "Tap to fire", 165: "Tip", 166: "Skip", 167: "Reward", 168: "Tip", 169: "Tip", 170: "Tip",
    193: "OK", 197: "Loading", 198: "Network not available", 199: "Please try again",
    200: "Account", 202: "Account bound", 203: "Coins", 204: "Gems", 205: "Stage",
    206: "Error", 207: "Server busy", 208: "Signed in", 209: "as guest", 210: "with Google",
    211: "Hand", 212: "About", 215: "OK", 216: "Notice", 217: "Guest",
    238: "Daily missions",
    244: "Day 1", 245: "Day 2", 246: "Day 3", 247: "Day 4", 248: "Day 5", 249: "Day 6", 250: "Day 7",
    251: "Coins", 252: "Gems", 253: "Pack",
    255: "Received", 256: "Received", 257: "Received", 258: "Received", 259: "Received", 260: "Received",
    261: "Not available", 262: "Already received", 263: "Come back tomorrow",
    264: "Missions", 265: "Mission ", 266: "Done", 267: "Go", 268: "Claimed", 270: "Progress",
    283: "Free upgrade", 284: "Watch a video", 285: "for a free upgrade", 286: "Upgrade received",
    287: "Cancel", 289: "Continue", 291: "Contents", 297: "Coins", 298: "Buy", 300: "Gems",
    304: "Revive", 310: "Swipe to choose a fighter",
}

# Words baked into the placeholder art of buttons the code draws no string on (gen.py gives each
# its own region of menu/3.png). Per layout: element id -> word, or None where the code draws a
# string there itself (or the row is an area, not a button face). check.py wants every hit-tested
# id of layouts.SCENES listed here. Read from each screen's touch code; neutral where unclear.
def _same(word, ids):
    return {i: word for i in ids}

BUTTON_WORDS = {
    "scene_sound.ung": {4: "Back", 12: "Language", 13: None, 14: None, 19: "Left", 20: "Right", 21: None},
    "scene_language.ung": {70: "Back", **_same(None, range(71, 77))},               # 71..76: language names
    "scene_about.ung": {9: "Back", 22: "Test", 40: "Facebook", 41: "Twitter",         # 22: tester mode
                        **{30 + d: str(d) for d in range(10)}},                       # tester digits 0..9
    "scene_equip.ung": {10: None, 50: "Back", **_same("Upgrade", range(21, 26))},
    "scene_equipments_ad0.ung": {6: None, 7: "Watch"},                                # 7: rewarded video
    "scene_equipments_ad1.ung": {6: None},
    "scene_stage_select.ung": {21: "Harder", 22: "Easier", 64: "Back",
                               **{35 + j: "Stage %d" % (j + 1) for j in range(7)}},
    "unlock_stage.ung": {1: "Unlock", 3: "Close"},
    "scence_help0.ung": {1: None, 2: None}, "scence_help1.ung": {1: None, 2: None},
    "scence_help2.ung": {1: None, 2: None}, "scence_help3.ung": {1: None, 2: None},
    "scene_recharge_ios.ung": {40: "Back", **_same("Buy", range(51, 61))},
    "scene_fighter_selection.ung": {4: "OK", 7: "OK", 8: "Settings", 44: "Fighters", 46: "Back", 85: "OK",
                                    86: "Try"},                                       # 4/85: onButton(0); 86: trial
    "scene_new_store.ung": {40: "Back"},
    "scene_iap_pack_content.ung": {3: None, 4: None, 5: None},                        # 3: the panel (tap outside closes)
    "scene_flash_sale.ung": {3: "Buy"},
    "scene_wingman_selection.ung": {1: None, 4: None, 6: None, 10: "Prev", 11: "Next", 27: "Info",
                                    **{33 + m: "Sort %d" % (m + 1) for m in range(4)}},
    "scene_sell_confirm.ung": {6: None, 7: None},                                     # 7: rank stars
    "wingman_back.ung": {1: "Buy", 3: "Back"},                                      # buy-slots panel
    "scene_open_capsule.ung": {4: "Buy", 10: "Prev", 11: "Next", 46: "Back"},
    "scence_rank.ung": {2: "OK"},
    "scene_daily_gift.ung": {10: None},
    "scene_daily_missions.ung": {70: None, 7: None, 14: None, 21: None},
    "scene_new_login.ung": {1: None, 2: None},
    "scene_roll_back_old_accounts.ung": {88: "Back"},
    "scene_pause.ung": {2: "Settings", 3: "Next", 4: "Resume"},                       # 2: state 8, 3: 27, 4: 6
}

# Button sprites with one meaning: frame -> (word, pressed shade). The code draws frame 1 (layers
# 1 and 3 for layout_menu_button) while the button is held.
SPRITE_WORDS = {
    "menu/back.uif": {0: ("Back", False), 1: ("Back", True)},
    "menu/back_to_login.uif": {0: ("Back", False), 1: ("Back", True)},
    "menu/layout_menu_button.uif": {0: ("Left", False), 1: ("Left", True), 2: ("Right", False), 3: ("Right", True)},
}
