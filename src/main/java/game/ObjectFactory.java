/*
 * Builds the actor for one map object from its type id. Dividing the id by 64 picks a category,
 * and each known category maps to one actor class. Every constructor receives the id, the map cell
 * scaled by 100 into coordinates, and the raw facing. Unmatched categories, excluded ids and
 * constructors that throw an Exception all yield null, so callers get either an actor or null.
 */
package game;

import app.battle.Actor;
import app.battle.BonusStage;
import app.battle.CaveStage;
import app.battle.Carrier;
import app.battle.ChaseStage;
import app.battle.DesertStage;
import app.battle.ForestStage;
import app.battle.Freighter;
import app.battle.GuardStage;
import app.battle.IceStage;
import app.battle.BossStage;
import app.battle.OptionsMenu;
import app.battle.RaidStage;
import app.battle.RuinStage;
import app.battle.PatrolStage;
import app.battle.SpawnTrigger;
import app.battle.TempleStage;
import app.battle.TowerStage;
import app.battle.VolcanoStage;
import app.battle.Warship;

/**
 * Maps an object type id to an actor placed at the given map cell.
 */
abstract class ObjectFactory {

    /**
     * For example, cell (3, 7) with id 320 gives category 5 and a Warship at (300, 700). A
     * negative id truncates toward zero: -1 gives category 0, which has no case, so the result is
     * null.
     */
    static Actor create(int mapX, int mapY, int typeId, int rawFacing){
        // Type 350 never spawns an actor.
        if(typeId == 350) return null;
        try{
            // Without the early return above, 350 / 64 = 5 would make id 350 a Warship.
            int category = typeId / 64; // typeId / 0x40
            // Category 10 covers ids 640 to 703. It is tested before the switch because some of
            // its ids must be filtered out first.
            if(category == 10){
                return isExcludedId(typeId) ? null : new BonusStage(typeId, mapX * 100, mapY * 100, rawFacing);
            }
            switch(category){
            case 42: return new SpawnTrigger(typeId, mapX * 100, mapY * 100, rawFacing);
            case 2:  return new Freighter(typeId, mapX * 100, mapY * 100, rawFacing);
            case 3:
            // Categories 3 and 4, ids 192 to 319, both map to OptionsMenu.
            case 4:  return new OptionsMenu(typeId, mapX * 100, mapY * 100, rawFacing);
            case 5:  return new Warship(typeId, mapX * 100, mapY * 100, rawFacing);
            case 6:  return new Carrier(typeId, mapX * 100, mapY * 100, rawFacing);
            case 50: return new CaveStage(typeId, mapX * 100, mapY * 100, rawFacing);
            case 51: return new TempleStage(typeId, mapX * 100, mapY * 100, rawFacing);
            case 52: return new VolcanoStage(typeId, mapX * 100, mapY * 100, rawFacing);
            case 53: return new RuinStage(typeId, mapX * 100, mapY * 100, rawFacing);
            case 54: return new BossStage(typeId, mapX * 100, mapY * 100, rawFacing);
            case 55: return new RaidStage(typeId, mapX * 100, mapY * 100, rawFacing);
            case 56: return new TowerStage(typeId, mapX * 100, mapY * 100, rawFacing);
            case 57: return new ChaseStage(typeId, mapX * 100, mapY * 100, rawFacing);
            case 58: return new GuardStage(typeId, mapX * 100, mapY * 100, rawFacing);
            case 59: return new PatrolStage(typeId, mapX * 100, mapY * 100, rawFacing);
            case 60: return new ForestStage(typeId, mapX * 100, mapY * 100, rawFacing);
            case 61: return new DesertStage(typeId, mapX * 100, mapY * 100, rawFacing);
            case 62: return new IceStage(typeId, mapX * 100, mapY * 100, rawFacing);
            }
        }
        catch(Exception ex){
            // A failing constructor is reported exactly like an unknown id.
            return null;
        }
        // Reached for categories with no case, such as 0, 1 or 7.
        return null;
    }

    /** Type ids in category 10 that spawn nothing. */
    static boolean isExcludedId(int typeId){
        // Only these sixteen ids in the 640 to 703 range are excluded; 641 and 649 to 651, for
        // instance, still create a BonusStage.
        return typeId == 640 || typeId == 642 || typeId == 643
                || typeId == 644 || typeId == 645 || typeId == 646
                || typeId == 647 || typeId == 648 || typeId == 653
                || typeId == 654 || typeId == 655 || typeId == 656
                || typeId == 657 || typeId == 658 || typeId == 659
                || typeId == 652;
    }
}
