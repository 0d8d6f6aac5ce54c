/*
 * Builds one shared table that maps symbolic names used in script text to the integer values that
 * script commands take, so a name such as FACE_LEFT can stand in for 3. The table is filled once,
 * when the class is first loaded, by an instance initializer block inside an anonymous HashMap
 * subclass, so every entry is present before any code can read VALUES. The class has no methods;
 * the map itself is the whole interface, read with VALUES.get(name) using exact, case-sensitive
 * keys. Names are grouped by prefix, and the same integer often appears under several names in
 * different groups, so the mapping only works from name to number: a number cannot be turned back
 * into one unique name.
 */
package app.permission.script;

import java.util.HashMap;
import java.util.Map;

/**
 * Class that holds named constants relevant to PokemonRSE scripts.
 */
public class TileSet{

    /**
     * Map of labels and constants. Represents the values of things a script command accepts.
     */
    public static final Map<String,Integer> VALUES = new HashMap<String,Integer>()
    {{
        // VALUES.get returns null for any string that is not a key, and unboxing that null into an
        // int throws NullPointerException, so a lookup of a name typed into a script needs a null
        // test or a containsKey check first. The reference is final but the HashMap is public and
        // mutable, so a put or remove from any code changes the table for every reader. These
        // three register names sit in the 0x8000 range, well above the small ordinals used
        // elsewhere; 0x800D is 32781 in decimal.
        put("LASTRESULT", 0x800D);
        // 0x800F follows 0x800D, and 0x800E has no name here, so a script that needs that register
        // must write the number itself.
        put("LASTTALKED", 0x800F);
        put("PLAYERFACING", 0x800C);


        // Facing values run 1 to 4 and no name maps to 0, so a zero where a direction is expected
        // matches none of these. The order is down, up, left, right, so adding 1 to FACE_UP (2)
        // gives FACE_LEFT (3), not a quarter turn.
        put("FACE_DOWN"    , 1);
        put("FACE_UP"      , 2);
        put("FACE_LEFT"    , 3);
        put("FACE_RIGHT"   , 4);


        // Message kinds 0 through 6 are contiguous. MSG_OBTAIN shares 0 with B_FALSE, B_NO and
        // ITEM_NONE, so the name, not the number, is what tells which group an argument came from.
        put("MSG_OBTAIN"   , 0);
        put("MSG_FIND"     , 1);
        put("MSG_FACE"     , 2);
        put("MSG_SIGN"     , 3);
        put("MSG_KEEPOPEN" , 4);
        put("MSG_YESNO"    , 5);
        put("MSG_NORMAL"   , 6);
        // MSG_POKENAV is 10, not 7, so 7, 8 and 9 have no message name, and a range check such as
        // value <= 6 over message kinds would leave this one out.
        put("MSG_POKENAV"  , 10);


        // MOVE_PLAYER is 0xFF (255) and MOVE_CAMERA is 0x7F (127). Both fit in one unsigned byte,
        // but 127 is the largest signed byte, so if these are ever held in a Java byte, 0xFF reads
        // back as -1 unless it is masked with & 0xFF.
        put("MOVE_PLAYER"  , 0xFF);
        put("MOVE_CAMERA"  , 0x7F);


        // The word-style names pair up: FALSE, NO and BOY are all 0, and TRUE, YES and GIRL are
        // all 1. Several keys share one value here, which does no harm to name-to-number lookups
        // but means that inverting VALUES into a number-to-name map would keep only one name per
        // value.
        put("B_FALSE"   , 0);
        put("B_TRUE"    , 1);
        put("B_NO"      , 0);
        put("B_YES"     , 1);
        put("B_BOY"     , 0);
        put("B_GIRL"    , 1);
        // Comparison operators are keyed by their symbol text after the B_ prefix, so a lookup
        // must use the exact token; for example "B_<=" gives 3. The single and doubled forms are
        // aliases: < and << both give 0, = and == give 1, > and >> give 2. No doubled form exists
        // for <= or >=, so "B_<<=" is not a key and get returns null for it.
        put("B_<"       , 0);
        put("B_<<"      , 0);
        put("B_="       , 1);
        put("B_=="      , 1);
        put("B_>"       , 2);
        put("B_>>"      , 2);
        // Values 3, 4 and 5 finish the operator range 0 to 5: the order is less, equal, greater,
        // then the two inclusive forms, then not-equal. B_!= and B_<> are both 5, so either
        // spelling gives the same operand.
        put("B_<="      , 3);
        put("B_>="      , 4);
        put("B_!="      , 5);
        put("B_<>"      , 5);


        // special commands
        put("SP_HEALPKMN",        0);    // Heal the pokemon in your party
        // Special command numbers are sparse: 0, 156, 157, 367 and 499, with nothing named in
        // between. SP_CHOOSEPKMN and SP_CATCHPKMN are adjacent at 156 and 157, and 156 is also
        // ATK_REST, another case of one number under names from different groups.
        put("SP_CHOOSEPKMN",    156);
        put("SP_CATCHPKMN",     157);
        // SP_FRNATIONAL (367) and SP_EMNATIONAL (499) are 132 apart, so the two are separate keys
        // with separate values and cannot be swapped for each other.
        put("SP_FRNATIONAL",    367);
        put("SP_EMNATIONAL",    499);


        // The three RS_ button flags take the consecutive numbers 2048, 2049 and 2050, starting at
        // 2048, which is 0x800.
        put("RS_PKMNMENU",     2048);    // Pokemon Menu button flag
        put("RS_POKEDEX",      2049);    // Pokedex button flag
        put("RS_POKENAV",      2050);    // Pokenav button flag
        // RS_RUNNINGSHOES is 2144, which is 96 past RS_PKMNMENU. That same number 2144 is
        // EM_PKMNMENU below, so choosing the prefix that matches the target group decides which
        // flag a script actually touches.
        put("RS_RUNNINGSHOES", 2144);    // Running shoes flag

        // The eight RS_ badge flags run consecutively from 2055 to 2062, so RS_BADGEn equals 2054
        // + n; for n = 5 that gives 2059, matching RS_BADGE5. The numbers 2051 to 2054, between
        // the button flags and the badges, have no names.
        put("RS_BADGE1",       2055); // stone badge flag
        put("RS_BADGE2",       2056); // knuckle badge flag
        put("RS_BADGE3",       2057); // dynamo badge flag
        put("RS_BADGE4",       2058); // heat badge flag
        put("RS_BADGE5",       2059); // balance badge flag
        put("RS_BADGE6",       2060); // feather badge flag
        put("RS_BADGE7",       2061); // mind badge flag
        put("RS_BADGE8",       2062); // rain badge flag


        // Each EM_ value here is its RS_ counterpart plus 96: 2048 + 96 = 2144 for the menu, 2049
        // + 96 = 2145 for the Pokedex, 2050 + 96 = 2146 for the Pokenav.
        put("EM_PKMNMENU",     2144);
        put("EM_POKEDEX",      2145);
        put("EM_POKENAV",      2146);
        // The offset holds for the running shoes as well: RS_RUNNINGSHOES 2144 + 96 = 2240.
        put("EM_RUNNINGSHOES", 2240);

        // The EM_ badge flags keep the same offset, from RS_BADGE1 2055 + 96 = 2151 up to
        // RS_BADGE8 2062 + 96 = 2158, so EM_BADGEn equals 2150 + n.
        put("EM_BADGE1",       2151); // stone badge flag
        put("EM_BADGE2",       2152); // knuckle badge flag
        put("EM_BADGE3",       2153); // dynamo badge flag
        put("EM_BADGE4",       2154); // heat badge flag
        put("EM_BADGE5",       2155); // balance badge flag
        put("EM_BADGE6",       2156); // feather badge flag
        put("EM_BADGE7",       2157); // mind badge flag
        put("EM_BADGE8",       2158); // rain badge flag

        // The FR_ group has no Pokenav entry, so a lookup of "FR_POKENAV" returns null. Its menu
        // and Pokedex flags are 2088 and 2089, right after its badge block, and these do not
        // follow the plus-96 offset that links the RS_ and EM_ groups.
        put("FR_PKMNMENU",     2088);
        put("FR_POKEDEX",      2089);
        // FR_RUNNINGSHOES sits six past FR_POKEDEX (2089 + 6 = 2095), so 2090 to 2094 have no FR_
        // names.
        put("FR_RUNNINGSHOES", 2095);

        // FR_ badges take 2080 to 2087, so FR_BADGEn equals 2079 + n, and the block ends one below
        // FR_PKMNMENU at 2088. Unlike the RS_ and EM_ groups, the FR_ badges come numerically
        // before the FR_ button flags.
        put("FR_BADGE1",       2080);
        put("FR_BADGE2",       2081);
        put("FR_BADGE3",       2082);
        put("FR_BADGE4",       2083);
        put("FR_BADGE5",       2084);
        put("FR_BADGE6",       2085);
        put("FR_BADGE7",       2086);
        put("FR_BADGE8",       2087);

        // pokemon moves
        put("ATK_NONE"           ,   0);
        // Move values form one unbroken run from ATK_NONE at 0 to ATK_PSYCHOBOOST at 354, each one
        // greater than the entry above it, so a move's value equals its position in this list
        // counted from zero. A new move appended with 355 keeps that run; a name slipped into the
        // middle with a reused number would give two moves one value.
        put("ATK_POUND"          ,   1);
        put("ATK_KARATECHOP"     ,   2);
        put("ATK_DOUBLESLAP"     ,   3);
        put("ATK_COMETPUNCH"     ,   4);
        put("ATK_MEGAPUNCH"      ,   5);
        put("ATK_PAYDAY"         ,   6);
        put("ATK_FIREPUNCH"      ,   7);
        put("ATK_ICEPUNCH"       ,   8);
        put("ATK_THUNDERPUNCH"   ,   9);
        put("ATK_SCRATCH"        ,  10);
        put("ATK_VICEGRIP"       ,  11);
        put("ATK_GUILLOTINE"     ,  12);
        put("ATK_RAZORWIND"      ,  13);
        put("ATK_SWORDSDANCE"    ,  14);
        put("ATK_CUT"            ,  15);
        put("ATK_GUST"           ,  16);
        put("ATK_WINGATTACK"     ,  17);
        put("ATK_WHIRLWIND"      ,  18);
        put("ATK_FLY"            ,  19);
        put("ATK_BIND"           ,  20);
        put("ATK_SLAM"           ,  21);
        put("ATK_VINEWHIP"       ,  22);
        put("ATK_STOMP"          ,  23);
        put("ATK_DOUBLEKICK"     ,  24);
        put("ATK_MEGAKICK"       ,  25);
        put("ATK_JUMPKICK"       ,  26);
        put("ATK_ROLLINGKICK"    ,  27);
        put("ATK_SANDATTACK"     ,  28);
        put("ATK_HEADBUTT"       ,  29);
        put("ATK_HORNATTACK"     ,  30);
        put("ATK_FURYATTACK"     ,  31);
        put("ATK_HORNDRILL"      ,  32);
        put("ATK_TACKLE"         ,  33);
        put("ATK_BODYSLAM"       ,  34);
        put("ATK_WRAP"           ,  35);
        put("ATK_TAKEDOWN"       ,  36);
        put("ATK_THRASH"         ,  37);
        put("ATK_DOUBLEEDGE"     ,  38);
        put("ATK_TAILWHIP"       ,  39);
        put("ATK_POISONSTING"    ,  40);
        put("ATK_TWINEEDLE"      ,  41);
        put("ATK_PINMISSILE"     ,  42);
        put("ATK_LEER"           ,  43);
        put("ATK_BITE"           ,  44);
        put("ATK_GROWL"          ,  45);
        put("ATK_ROAR"           ,  46);
        put("ATK_SING"           ,  47);
        put("ATK_SUPERSONIC"     ,  48);
        put("ATK_SONICBOOM"      ,  49);
        put("ATK_DISABLE"        ,  50);
        put("ATK_ACID"           ,  51);
        put("ATK_EMBER"          ,  52);
        put("ATK_FLAMETHROWER"   ,  53);
        put("ATK_MIST"           ,  54);
        put("ATK_WATERGUN"       ,  55);
        put("ATK_HYDROPUMP"      ,  56);
        put("ATK_SURF"           ,  57);
        put("ATK_ICEBEAM"        ,  58);
        put("ATK_BLIZZARD"       ,  59);
        put("ATK_PSYBEAM"        ,  60);
        put("ATK_BUBBLEBEAM"     ,  61);
        put("ATK_AURORABEAM"     ,  62);
        put("ATK_HYPERBEAM"      ,  63);
        put("ATK_PECK"           ,  64);
        put("ATK_DRILLPECK"      ,  65);
        put("ATK_SUBMISSION"     ,  66);
        put("ATK_LOWKICK"        ,  67);
        put("ATK_COUNTER"        ,  68);
        put("ATK_SEISMICTOSS"    ,  69);
        put("ATK_STRENGTH"       ,  70);
        put("ATK_ABSORB"         ,  71);
        put("ATK_MEGADRAIN"      ,  72);
        put("ATK_LEECHSEED"      ,  73);
        put("ATK_GROWTH"         ,  74);
        put("ATK_RAZORLEAF"      ,  75);
        put("ATK_SOLARBEAM"      ,  76);
        put("ATK_POISONPOWDER"   ,  77);
        put("ATK_STUNSPORE"      ,  78);
        put("ATK_SLEEPPOWDER"    ,  79);
        put("ATK_PETALDANCE"     ,  80);
        put("ATK_STRINGSHOT"     ,  81);
        put("ATK_DRAGONRAGE"     ,  82);
        put("ATK_FIRESPIN"       ,  83);
        put("ATK_THUNDERSHOCK"   ,  84);
        put("ATK_THUNDERBOLT"    ,  85);
        put("ATK_THUNDERWAVE"    ,  86);
        put("ATK_THUNDER"        ,  87);
        put("ATK_ROCKTHROW"      ,  88);
        put("ATK_EARTHQUAKE"     ,  89);
        put("ATK_FISSURE"        ,  90);
        put("ATK_DIG"            ,  91);
        put("ATK_TOXIC"          ,  92);
        put("ATK_CONFUSION"      ,  93);
        put("ATK_PSYCHIC"        ,  94);
        put("ATK_HYPNOSIS"       ,  95);
        put("ATK_MEDITATE"       ,  96);
        put("ATK_AGILITY"        ,  97);
        put("ATK_QUICKATTACK"    ,  98);
        put("ATK_RAGE"           ,  99);
        // ATK_TELEPORT is 100, the hundredth entry after ATK_NONE, which confirms the run has no
        // gap up to here.
        put("ATK_TELEPORT"       , 100);
        put("ATK_NIGHTSHADE"     , 101);
        put("ATK_MIMIC"          , 102);
        put("ATK_SCREECH"        , 103);
        put("ATK_DOUBLETEAM"     , 104);
        put("ATK_RECOVER"        , 105);
        put("ATK_HARDEN"         , 106);
        put("ATK_MINIMIZE"       , 107);
        put("ATK_SMOKESCREEN"    , 108);
        put("ATK_CONFUSERAY"     , 109);
        put("ATK_WITHDRAW"       , 110);
        put("ATK_DEFENSECURL"    , 111);
        put("ATK_BARRIER"        , 112);
        put("ATK_LIGHTSCREEN"    , 113);
        put("ATK_HAZE"           , 114);
        put("ATK_REFLECT"        , 115);
        put("ATK_FOCUSENERGY"    , 116);
        put("ATK_BIDE"           , 117);
        put("ATK_METRONOME"      , 118);
        put("ATK_MIRRORMOVE"     , 119);
        put("ATK_SELFDESTRUCT"   , 120);
        put("ATK_EGGBOMB"        , 121);
        put("ATK_LICK"           , 122);
        put("ATK_SMOG"           , 123);
        put("ATK_SLUDGE"         , 124);
        put("ATK_BONECLUB"       , 125);
        put("ATK_FIREBLAST"      , 126);
        put("ATK_WATERFALL"      , 127);
        put("ATK_CLAMP"          , 128);
        put("ATK_SWIFT"          , 129);
        put("ATK_SKULLBASH"      , 130);
        put("ATK_SPIKECANNON"    , 131);
        put("ATK_CONSTRICT"      , 132);
        put("ATK_AMNESIA"        , 133);
        put("ATK_KINESIS"        , 134);
        put("ATK_SOFTBOILED"     , 135);
        put("ATK_HIJUMPKICK"     , 136);
        put("ATK_GLARE"          , 137);
        put("ATK_DREAMEATER"     , 138);
        put("ATK_POISONGAS"      , 139);
        put("ATK_BARRAGE"        , 140);
        put("ATK_LEECHLIFE"      , 141);
        put("ATK_LOVELYKISS"     , 142);
        put("ATK_SKYATTACK"      , 143);
        put("ATK_TRANSFORM"      , 144);
        put("ATK_BUBBLE"         , 145);
        put("ATK_DIZZYPUNCH"     , 146);
        put("ATK_SPORE"          , 147);
        put("ATK_FLASH"          , 148);
        put("ATK_PSYWAVE"        , 149);
        put("ATK_SPLASH"         , 150);
        put("ATK_ACIDARMOR"      , 151);
        put("ATK_CRABHAMMER"     , 152);
        put("ATK_EXPLOSION"      , 153);
        put("ATK_FURYSWIPES"     , 154);
        put("ATK_BONEMERANG"     , 155);
        put("ATK_REST"           , 156);
        put("ATK_ROCKSLIDE"      , 157);
        put("ATK_HYPERFANG"      , 158);
        put("ATK_SHARPEN"        , 159);
        put("ATK_CONVERSION"     , 160);
        put("ATK_TRIATTACK"      , 161);
        put("ATK_SUPERFANG"      , 162);
        put("ATK_SLASH"          , 163);
        put("ATK_SUBSTITUTE"     , 164);
        put("ATK_STRUGGLE"       , 165);
        put("ATK_SKETCH"         , 166);
        put("ATK_TRIPLEKICK"     , 167);
        put("ATK_THIEF"          , 168);
        put("ATK_SPIDERWEB"      , 169);
        put("ATK_MINDREADER"     , 170);
        put("ATK_NIGHTMARE"      , 171);
        put("ATK_FLAMEWHEEL"     , 172);
        put("ATK_SNORE"          , 173);
        put("ATK_CURSE"          , 174);
        put("ATK_FLAIL"          , 175);
        put("ATK_CONVERSION2"    , 176);
        put("ATK_AEROBLAST"      , 177);
        put("ATK_COTTONSPORE"    , 178);
        put("ATK_REVERSAL"       , 179);
        put("ATK_SPITE"          , 180);
        put("ATK_POWDERSNOW"     , 181);
        put("ATK_PROTECT"        , 182);
        put("ATK_MACHPUNCH"      , 183);
        put("ATK_SCARYFACE"      , 184);
        put("ATK_FAINTATTACK"    , 185);
        put("ATK_SWEETKISS"      , 186);
        put("ATK_BELLYDRUM"      , 187);
        put("ATK_SLUDGEBOMB"     , 188);
        put("ATK_MUDSLAP"        , 189);
        put("ATK_OCTAZOOKA"      , 190);
        put("ATK_SPIKES"         , 191);
        put("ATK_ZAPCANNON"      , 192);
        put("ATK_FORESIGHT"      , 193);
        put("ATK_DESTINYBOND"    , 194);
        put("ATK_PERISHSONG"     , 195);
        put("ATK_ICYWIND"        , 196);
        put("ATK_DETECT"         , 197);
        put("ATK_BONERUSH"       , 198);
        put("ATK_LOCKON"         , 199);
        put("ATK_OUTRAGE"        , 200);
        put("ATK_SANDSTORM"      , 201);
        put("ATK_GIGADRAIN"      , 202);
        put("ATK_ENDURE"         , 203);
        put("ATK_CHARM"          , 204);
        put("ATK_ROLLOUT"        , 205);
        put("ATK_FALSESWIPE"     , 206);
        put("ATK_SWAGGER"        , 207);
        put("ATK_MILKDRINK"      , 208);
        put("ATK_SPARK"          , 209);
        put("ATK_FURYCUTTER"     , 210);
        put("ATK_STEELWING"      , 211);
        put("ATK_MEANLOOK"       , 212);
        put("ATK_ATTRACT"        , 213);
        put("ATK_SLEEPTALK"      , 214);
        put("ATK_HEALBELL"       , 215);
        put("ATK_RETURN"         , 216);
        put("ATK_PRESENT"        , 217);
        put("ATK_FRUSTRATION"    , 218);
        put("ATK_SAFEGUARD"      , 219);
        put("ATK_PAINSPLIT"      , 220);
        put("ATK_SACREDFIRE"     , 221);
        put("ATK_MAGNITUDE"      , 222);
        put("ATK_DYNAMICPUNCH"   , 223);
        put("ATK_MEGAHORN"       , 224);
        put("ATK_DRAGONBREATH"   , 225);
        put("ATK_BATONPASS"      , 226);
        put("ATK_ENCORE"         , 227);
        put("ATK_PURSUIT"        , 228);
        put("ATK_RAPIDSPIN"      , 229);
        put("ATK_SWEETSCENT"     , 230);
        put("ATK_IRONTAIL"       , 231);
        put("ATK_METALCLAW"      , 232);
        put("ATK_VITALTHROW"     , 233);
        put("ATK_MORNINGSUN"     , 234);
        put("ATK_SYNTHESIS"      , 235);
        put("ATK_MOONLIGHT"      , 236);
        put("ATK_HIDDENPOWER"    , 237);
        put("ATK_CROSSCHOP"      , 238);
        put("ATK_TWISTER"        , 239);
        put("ATK_RAINDANCE"      , 240);
        put("ATK_SUNNYDAY"       , 241);
        put("ATK_CRUNCH"         , 242);
        put("ATK_MIRRORCOAT"     , 243);
        put("ATK_PSYCHUP"        , 244);
        put("ATK_EXTREMESPEED"   , 245);
        put("ATK_ANCIENTPOWER"   , 246);
        put("ATK_SHADOWBALL"     , 247);
        put("ATK_FUTURESIGHT"    , 248);
        put("ATK_ROCKSMASH"      , 249);
        put("ATK_WHIRLPOOL"      , 250);
        put("ATK_BEATUP"         , 251);
        put("ATK_FAKEOUT"        , 252);
        put("ATK_UPROAR"         , 253);
        put("ATK_STOCKPILE"      , 254);
        // ATK_SPITUP is 255, the largest value one unsigned byte can hold. ATK_SWALLOW at 256 and
        // every move after it need at least nine bits, so move values do not fit in a single byte.
        put("ATK_SPITUP"         , 255);
        put("ATK_SWALLOW"        , 256);
        put("ATK_HEATWAVE"       , 257);
        put("ATK_HAIL"           , 258);
        put("ATK_TORMENT"        , 259);
        put("ATK_FLATTER"        , 260);
        put("ATK_WILLOWISP"      , 261);
        put("ATK_MEMENTO"        , 262);
        put("ATK_FACADE"         , 263);
        put("ATK_FOCUSPUNCH"     , 264);
        put("ATK_SMELLINGSALT"   , 265);
        put("ATK_FOLLOWME"       , 266);
        put("ATK_NATUREPOWER"    , 267);
        put("ATK_CHARGE"         , 268);
        put("ATK_TAUNT"          , 269);
        put("ATK_HELPINGHAND"    , 270);
        put("ATK_TRICK"          , 271);
        put("ATK_ROLEPLAY"       , 272);
        put("ATK_WISH"           , 273);
        put("ATK_ASSIST"         , 274);
        put("ATK_INGRAIN"        , 275);
        put("ATK_SUPERPOWER"     , 276);
        put("ATK_MAGICCOAT"      , 277);
        put("ATK_RECYCLE"        , 278);
        put("ATK_REVENGE"        , 279);
        put("ATK_BRICKBREAK"     , 280);
        put("ATK_YAWN"           , 281);
        put("ATK_KNOCKOFF"       , 282);
        put("ATK_ENDEAVOR"       , 283);
        put("ATK_ERUPTION"       , 284);
        put("ATK_SKILLSWAP"      , 285);
        put("ATK_IMPRISON"       , 286);
        put("ATK_REFRESH"        , 287);
        put("ATK_GRUDGE"         , 288);
        put("ATK_SNATCH"         , 289);
        put("ATK_SECRETPOWER"    , 290);
        put("ATK_DIVE"           , 291);
        put("ATK_ARMTHRUST"      , 292);
        put("ATK_CAMOUFLAGE"     , 293);
        put("ATK_TAILGLOW"       , 294);
        put("ATK_LUSTERPURGE"    , 295);
        put("ATK_MISTBALL"       , 296);
        put("ATK_FEATHERDANCE"   , 297);
        put("ATK_TEETERDANCE"    , 298);
        put("ATK_BLAZEKICK"      , 299);
        put("ATK_MUDSPORT"       , 300);
        put("ATK_ICEBALL"        , 301);
        put("ATK_NEEDLEARM"      , 302);
        put("ATK_SLACKOFF"       , 303);
        put("ATK_HYPERVOICE"     , 304);
        put("ATK_POISONFANG"     , 305);
        put("ATK_CRUSHCLAW"      , 306);
        put("ATK_BLASTBURN"      , 307);
        put("ATK_HYDROCANNON"    , 308);
        put("ATK_METEORMASH"     , 309);
        put("ATK_ASTONISH"       , 310);
        put("ATK_WEATHERBALL"    , 311);
        put("ATK_AROMATHERAPY"   , 312);
        put("ATK_FAKETEARS"      , 313);
        put("ATK_AIRCUTTER"      , 314);
        put("ATK_OVERHEAT"       , 315);
        put("ATK_ODORSLEUTH"     , 316);
        put("ATK_ROCKTOMB"       , 317);
        put("ATK_SILVERWIND"     , 318);
        put("ATK_METALSOUND"     , 319);
        put("ATK_GRASSWHISTLE"   , 320);
        put("ATK_TICKLE"         , 321);
        put("ATK_COSMICPOWER"    , 322);
        put("ATK_WATERSPOUT"     , 323);
        put("ATK_SIGNALBEAM"     , 324);
        put("ATK_SHADOWPUNCH"    , 325);
        put("ATK_EXTRASENSORY"   , 326);
        put("ATK_SKYUPPERCUT"    , 327);
        put("ATK_SANDTOMB"       , 328);
        put("ATK_SHEERCOLD"      , 329);
        put("ATK_MUDDYWATER"     , 330);
        put("ATK_BULLETSEED"     , 331);
        put("ATK_AERIALACE"      , 332);
        put("ATK_ICICLESPEAR"    , 333);
        put("ATK_IRONDEFENSE"    , 334);
        put("ATK_BLOCK"          , 335);
        put("ATK_HOWL"           , 336);
        put("ATK_DRAGONCLAW"     , 337);
        put("ATK_FRENZYPLANT"    , 338);
        put("ATK_BULKUP"         , 339);
        put("ATK_BOUNCE"         , 340);
        put("ATK_MUDSHOT"        , 341);
        put("ATK_POISONTAIL"     , 342);
        put("ATK_COVET"          , 343);
        put("ATK_VOLTTACKLE"     , 344);
        put("ATK_MAGICALLEAF"    , 345);
        put("ATK_WATERSPORT"     , 346);
        put("ATK_CALMMIND"       , 347);
        put("ATK_LEAFBLADE"      , 348);
        put("ATK_DRAGONDANCE"    , 349);
        put("ATK_ROCKBLAST"      , 350);
        put("ATK_SHOCKWAVE"      , 351);
        put("ATK_WATERPULSE"     , 352);
        put("ATK_DOOMDESIRE"     , 353);
        // ATK_PSYCHOBOOST, 354, is the highest move value here, so the ATK_ group has 355 keys
        // including ATK_NONE.
        put("ATK_PSYCHOBOOST"    , 354);


        // items

        /**
         * Pokeballs
         */
        put("ITEM_NONE",                   0);

        // Item values are not contiguous. The ball block runs 0x01 to 0x0C after ITEM_NONE at 0,
        // but later blocks leave holes, and a number that falls in a hole simply appears under no
        // name; the map holds nothing that marks it.
        put("ITEM_MASTERBALL",          0x01);
        put("ITEM_ULTRABALL",           0x02);
        put("ITEM_GREATBALL",           0x03);
        put("ITEM_POKEBALL",            0x04);
        put("ITEM_SAFARIBALL",          0x05);
        put("ITEM_NETBALL",             0x06);
        put("ITEM_DIVEBALL",            0x07);
        put("ITEM_NESTBALL",            0x08);
        put("ITEM_REPEATBALL",          0x09);
        put("ITEM_TIMERBALL",           0x0A);
        put("ITEM_LUXURYBALL",          0x0B);
        // ITEM_PREMIERBALL, 0x0C (12), closes the ball block, and ITEM_POTION continues at 0x0D
        // with no gap.
        put("ITEM_PREMIERBALL",          0x0C);

        /**
         * Medicine
         */
        put("ITEM_POTION",             0x0D);
        // Medicine and related items run without holes from 0x0D (13) to ITEM_GREENSHARD at 0x33
        // (51).
        put("ITEM_ANTIDOTE",           0x0E);
        put("ITEM_BURNHEAL",           0x0F);
        put("ITEM_ICEHEAL",            0x10);
        put("ITEM_AWAKENING",          0x11);
        put("ITEM_PARLYZHEAL",         0x12);
        put("ITEM_FULLRESTORE",        0x13);
        put("ITEM_MAXPOTION",          0x14);
        put("ITEM_HYPERPOTION",        0x15);
        put("ITEM_SUPERPOTION",        0x16);
        put("ITEM_FULLHEAL",           0x17);
        put("ITEM_REVIVE",             0x18);
        put("ITEM_MAXREVIVE",          0x19);
        put("ITEM_FRESHWATER",         0x1A);
        put("ITEM_SODAPOP",            0x1B);
        put("ITEM_LEMONADE",           0x1C);
        put("ITEM_MOOMOOMILK",         0x1D);
        put("ITEM_ENERGYPOWDER",       0x1E);
        put("ITEM_ENERGYROOT",         0x1F);
        put("ITEM_HEALPOWDER",         0x20);
        put("ITEM_REVIVALHERB",        0x21);
        put("ITEM_ETHER",              0x22);
        put("ITEM_MAXETHER",           0x23);
        put("ITEM_ELIXIR",             0x24);
        put("ITEM_MAXELIXIR",          0x25);
        put("ITEM_LAVACOOKIE",         0x26);
        put("ITEM_BLUEFLUTE",          0x27);
        put("ITEM_YELLOWFLUTE",        0x28);
        put("ITEM_REDFLUTE",           0x29);
        put("ITEM_BLACKFLUTE",         0x2A);
        put("ITEM_WHITEFLUTE",         0x2B);
        put("ITEM_BERRYJUICE",         0x2C);
        put("ITEM_SACREDASH",          0x2D);
        put("ITEM_SHOALSALT",          0x2E);
        put("ITEM_SHOALSHELL",         0x2F);
        put("ITEM_REDSHARD",           0x30);
        put("ITEM_BLUESHARD",          0x31);
        put("ITEM_YELLOWSHARD",        0x32);
        // 0x33 is the last value before a hole: no name maps to 0x34 through 0x3E. The next item,
        // ITEM_HPUP, is written 0x3f with a lowercase digit, which Java reads the same as 0x3F
        // (63).
        put("ITEM_GREENSHARD",         0x33);

        /**
         * Vitamins and battle items
         */
        put("ITEM_HPUP",               0x3f);
        // The run from ITEM_HPUP at 0x3F through ITEM_PPMAX at 0x47 is contiguous.
        put("ITEM_PROTEIN",            0x40);
        put("ITEM_IRON",               0x41);
        put("ITEM_CARBOS",             0x42);
        put("ITEM_CALCIUM",            0x43);
        put("ITEM_RARECANDY",          0x44);
        put("ITEM_PPUP",               0x45);
        put("ITEM_ZINC",               0x46);
        put("ITEM_PPMAX",              0x47);
        // ITEM_GUARDSPEC is 0x49, so 0x48, between ITEM_PPMAX and it, has no name; from here the
        // X-items continue without gaps to 0x4F.
        put("ITEM_GUARDSPEC",          0x49);
        put("ITEM_DIREHIT",            0x4A);
        put("ITEM_XATTACK",            0x4B);
        put("ITEM_XDEFEND",            0x4C);
        put("ITEM_XSPEED",             0x4D);
        put("ITEM_XACCURACY",          0x4E);
        put("ITEM_XSPECIAL",           0x4F);

        // These two items take 0x50 and 0x51; 0x52 has no name and the repel block starts at 0x53.
        put("ITEM_POKEDOLL",           0x50);
        put("ITEM_FLUFFYTAIL",         0x51);

        /**
         * Repels and escape rope
         */
        put("ITEM_SUPERREPEL",         0x53);
        // ITEM_REPEL at 0x56 comes after ITEM_SUPERREPEL, ITEM_MAXREPEL and ITEM_ESCAPEROPE, so
        // the plain repel has a higher value than the two stronger ones.
        put("ITEM_MAXREPEL",           0x54);
        put("ITEM_ESCAPEROPE",         0x55);
        put("ITEM_REPEL",              0x56);

        /**
         * Stones
         */
        put("ITEM_SUNSTONE",           0x5D);
        // The stone block is 0x5D to 0x62; no names map to 0x57 through 0x5C before it or to 0x63
        // through 0x66 after it.
        put("ITEM_MOONSTONE",          0x5E);
        put("ITEM_FIRESTONE",          0x5F);
        put("ITEM_THUNDERSTONE",       0x60);
        put("ITEM_WATERSTONE",         0x61);
        put("ITEM_LEAFSTONE",          0x62);

        // The two mushrooms take 0x67 and 0x68, then 0x69 is skipped before ITEM_PEARL at 0x6a.
        put("ITEM_TINYMUSHROOM",       0x67);
        put("ITEM_BIGMUSHROOM",        0x68);

        put("ITEM_PEARL",              0x6a);
        put("ITEM_BIGPEARL",           0x6b);
        put("ITEM_STARDUST",           0x6c);
        put("ITEM_STARPIECE",          0x6d);
        put("ITEM_NUGGET",             0x6e);
        put("ITEM_HEARTSCALE",         0x6f);

        // Mail items take twelve consecutive values, 0x79 to 0x84, after a stretch 0x70 to 0x78
        // that has no names.
        put("ITEM_ORANGEMAIL",         0x79);
        put("ITEM_HARBORMAIL",         0x7A);
        put("ITEM_GLITTERMAIL",        0x7B);
        put("ITEM_MECHMAIL",           0x7C);
        put("ITEM_WOODMAIL",           0x7D);
        put("ITEM_WAVEMAIL",           0x7E);
        put("ITEM_BEADMAIL",           0x7F);
        put("ITEM_SHADOWMAIL",         0x80);
        put("ITEM_TROPICMAIL",         0x81);
        put("ITEM_DREAMMAIL",          0x82);
        put("ITEM_FABMAIL",            0x83);
        put("ITEM_RETROMAIL",          0x84);

        // The berry block follows the mail block with no gap and runs from 0x85 to 0xAF, which is
        // 0xAF - 0x85 + 1 = 43 values in a row.
        put("ITEM_CHERIBERRY",         0x85);
        put("ITEM_CHESTOBERRY",        0x86);
        put("ITEM_PECHABERRY",         0x87);
        put("ITEM_RAWSTBERRY",         0x88);
        put("ITEM_ASPEARBERRY",        0x89);
        put("ITEM_LEPPABERRY",         0x8A);
        put("ITEM_ORANBERRY",          0x8B);
        put("ITEM_PERSIMBERRY",        0x8C);
        put("ITEM_LUMBERRY",           0x8D);
        put("ITEM_SITRUSBERRY",        0x8E);
        put("ITEM_FIGYBERRY",          0x8F);
        put("ITEM_WIKIBERRY",          0x90);
        put("ITEM_MAGOBERRY",          0x91);
        put("ITEM_AGUAVBERRY",         0x92);
        put("ITEM_IAPAPABERRY",        0x93);
        put("ITEM_RAZZBERRY",          0x94);
        put("ITEM_BLUKBERRY",          0x95);
        put("ITEM_NANABBERRY",         0x96);
        put("ITEM_WEPEARBERRY",        0x97);
        put("ITEM_PINAPBERRY",         0x98);
        put("ITEM_POMEGBERRY",         0x99);
        put("ITEM_KELPSYBERRY",        0x9A);
        put("ITEM_QUALOTBERRY",        0x9B);
        put("ITEM_HONDEWBERRY",        0x9C);
        put("ITEM_GREPABERRY",         0x9D);
        put("ITEM_TAMATOBERRY",        0x9E);
        put("ITEM_CORNNBERRY",         0x9F);
        put("ITEM_MAGOSTBERRY",        0xA0);
        put("ITEM_RABUTABERRY",        0xA1);
        put("ITEM_NOMELBERRY",         0xA2);
        put("ITEM_SPELONBERRY",        0xA3);
        put("ITEM_PAMTREBERRY",        0xA4);
        put("ITEM_WATMELBERRY",        0xA5);
        put("ITEM_DURINBERRY",         0xA6);
        put("ITEM_BELUEBERRY",         0xA7);
        put("ITEM_LIECHIBERRY",        0xA8);
        put("ITEM_GANLONBERRY",        0xA9);
        put("ITEM_SALACBERRY",         0xAA);
        put("ITEM_PETAYABERRY",        0xAB);
        put("ITEM_APICOTBERRY",        0xAC);
        put("ITEM_LANSATBERRY",        0xAD);
        put("ITEM_STARFBERRY",         0xAE);
        put("ITEM_ENIGMABERRY",        0xAF);

        // Held items start again at 0xB3 after an unnamed 0xB0 to 0xB2 and run without holes to
        // ITEM_STICK at 0xE1.
        put("ITEM_BRIGHTPOWDER",       0xB3);
        put("ITEM_WHITEHERB",          0xB4);
        put("ITEM_MACHOBRACE",         0xB5);
        put("ITEM_EXPSHARE",           0xB6);
        put("ITEM_QUICKCLAW",          0xB7);
        put("ITEM_SOOTHEBELL",         0xB8);
        put("ITEM_MENTALHERB",         0xB9);
        put("ITEM_CHOICEBAND",         0xBA);
        put("ITEM_KINGSROCK",          0xBB);
        put("ITEM_SILVERPOWDER",       0xBC);
        put("ITEM_AMULETCOIN",         0xBD);
        put("ITEM_CLEANSETAG",         0xBE);
        put("ITEM_SOULDEW",            0xBF);
        put("ITEM_DEEPSEATOOTH",       0xC0);
        put("ITEM_DEEPSEASCALE",       0xC1);
        put("ITEM_SMOKEBALL",          0xC2);
        put("ITEM_EVERSTONE",          0xC3);
        put("ITEM_FOCUSBAND",          0xC4);
        put("ITEM_LUCKYEGG",           0xC5);
        put("ITEM_SCOPELENS",          0xC6);
        put("ITEM_METALCOAT",          0xC7);
        put("ITEM_LEFTOVERS",          0xC8);
        put("ITEM_DRAGONSCALE",        0xC9);
        put("ITEM_LIGHTBALL",          0xCA);
        put("ITEM_SOFTSAND",           0xCB);
        put("ITEM_HARDSTONE",          0xCC);
        put("ITEM_MIRACLESEED",        0xCD);
        put("ITEM_BLACKGLASSES",       0xCE);
        put("ITEM_BLACKBELT",          0xCF);
        put("ITEM_MAGNET",             0xD0);
        put("ITEM_MYSTICWATER",        0xD1);
        put("ITEM_SHARPBEAK",          0xD2);
        put("ITEM_POISONBARB",         0xD3);
        put("ITEM_NEVERMELTICE",       0xD4);
        put("ITEM_SPELLTAG",           0xD5);
        put("ITEM_TWISTEDSPOON",       0xD6);
        put("ITEM_CHARCOAL",           0xD7);
        put("ITEM_DRAGONFANG",         0xD8);
        put("ITEM_SILKSCARF",          0xD9);
        put("ITEM_UPGRADE",            0xDA);
        put("ITEM_SHELLBELL",          0xDB);
        put("ITEM_SEAINCENSE",         0xDC);
        put("ITEM_LAXINCENSE",         0xDD);
        put("ITEM_LUCKYPUNCH",         0xDE);
        put("ITEM_METALPOWDER",        0xDF);
        put("ITEM_THICKCLUB",          0xE0);
        put("ITEM_STICK",              0xE1);

        // No names map to 0xE2 through 0xFD. The scarf values cross from one byte to two:
        // ITEM_BLUESCARF is 0xFF (255) and ITEM_PINKSCARF is 0x100 (256), so item values, like
        // move values, need more than eight bits.
        put("ITEM_REDSCARF",         0xFE);
        put("ITEM_BLUESCARF",        0xFF);
        put("ITEM_PINKSCARF",        0x100);
        put("ITEM_GREENSCARF",       0x101);
        put("ITEM_YELLOWSCARF",      0x102);

        // These key items continue straight on from the scarves at 0x103 and run to
        // ITEM_CONTESTPASS at 0x10A; 0x10B is then skipped.
        put("ITEM_MACHBIKE",           0x103);
        put("ITEM_COINCASE",           0x104);
        put("ITEM_ITEMFINDER",         0x105);
        put("ITEM_OLDROD",             0x106);
        put("ITEM_GOODROD",            0x107);
        put("ITEM_SUPERROD",           0x108);
        put("ITEM_SSTICKET",           0x109);
        put("ITEM_CONTESTPASS",        0x10A);

        // From ITEM_WAILMERPAIL at 0x10C the key items are contiguous up to ITEM_DEVONSCOPE at
        // 0x120, and the TM block starts immediately after at 0x121.
        put("ITEM_WAILMERPAIL",        0x10C);
        put("ITEM_DEVONGOODS",         0x10D);
        put("ITEM_SOOTSACK",           0x10E);
        put("ITEM_BASEMENTKEY",        0x10F);
        put("ITEM_ACROBIKE",           0x110);
        put("ITEM_POKEBLOCKCASE",      0x111);
        put("ITEM_LETTER",             0x112);
        put("ITEM_EONTICKET",          0x113);
        put("ITEM_REDORB",             0x114);
        put("ITEM_BLUEORB",            0x115);
        put("ITEM_SCANNER",            0x116);
        put("ITEM_GOGOGGLES",          0x117);
        put("ITEM_METEORITE",          0x118);
        put("ITEM_RM1KEY",             0x119);
        put("ITEM_RM2KEY",             0x11A);
        put("ITEM_RM4KEY",             0x11B);
        put("ITEM_RM6KEY",             0x11C);
        put("ITEM_STORAGEKEY",         0x11D);
        put("ITEM_ROOTFOSSIL",         0x11E);
        put("ITEM_CLAWFOSSIL",         0x11F);
        put("ITEM_DEVONSCOPE",         0x120);

        // TM values are 0x120 plus the TM number, so ITEM_TMnn equals 288 + nn in decimal. For
        // example, TM10 is 0x120 + 0x0A = 0x12A, and TM50 is 288 + 50 = 338 = 0x152.
        put("ITEM_TM01",               0x121);
        put("ITEM_TM02",               0x122);
        put("ITEM_TM03",               0x123);
        put("ITEM_TM04",               0x124);
        put("ITEM_TM05",               0x125);
        put("ITEM_TM06",               0x126);
        put("ITEM_TM07",               0x127);
        put("ITEM_TM08",               0x128);
        put("ITEM_TM09",               0x129);
        put("ITEM_TM10",               0x12A);
        put("ITEM_TM11",               0x12B);
        put("ITEM_TM12",               0x12C);
        put("ITEM_TM13",               0x12D);
        put("ITEM_TM14",               0x12E);
        put("ITEM_TM15",               0x12F);
        put("ITEM_TM16",               0x130);
        put("ITEM_TM17",               0x131);
        put("ITEM_TM18",               0x132);
        put("ITEM_TM19",               0x133);
        put("ITEM_TM20",               0x134);
        put("ITEM_TM21",               0x135);
        put("ITEM_TM22",               0x136);
        put("ITEM_TM23",               0x137);
        put("ITEM_TM24",               0x138);
        put("ITEM_TM25",               0x139);
        put("ITEM_TM26",               0x13A);
        put("ITEM_TM27",               0x13B);
        put("ITEM_TM28",               0x13C);
        put("ITEM_TM29",               0x13D);
        put("ITEM_TM30",               0x13E);
        put("ITEM_TM31",               0x13F);
        put("ITEM_TM32",               0x140);
        put("ITEM_TM33",               0x141);
        put("ITEM_TM34",               0x142);
        put("ITEM_TM35",               0x143);
        put("ITEM_TM36",               0x144);
        put("ITEM_TM37",               0x145);
        put("ITEM_TM38",               0x146);
        put("ITEM_TM39",               0x147);
        put("ITEM_TM40",               0x148);
        put("ITEM_TM41",               0x149);
        put("ITEM_TM42",               0x14A);
        put("ITEM_TM43",               0x14B);
        put("ITEM_TM44",               0x14C);
        put("ITEM_TM45",               0x14D);
        put("ITEM_TM46",               0x14E);
        put("ITEM_TM47",               0x14F);
        put("ITEM_TM48",               0x150);
        put("ITEM_TM49",               0x151);
        put("ITEM_TM50",               0x152);

        // HM values start right after TM50 and equal 0x152 plus the HM number: HM01 is 0x153 and
        // HM08 is 0x152 + 8 = 0x15A.
        put("ITEM_HM01",               0x153);
        put("ITEM_HM02",               0x154);
        put("ITEM_HM03",               0x155);
        put("ITEM_HM04",               0x156);
        put("ITEM_HM05",               0x157);
        put("ITEM_HM06",               0x158);
        put("ITEM_HM07",               0x159);
        put("ITEM_HM08",               0x15A);

        // 0x15B and 0x15C have no names. This block resumes at 0x15D and runs without holes to
        // ITEM_SAPPHIRE at 0x176.
        put("ITEM_OAKSPARCEL",         0x15D);
        put("ITEM_POKEFLUTE",          0x15E);
        put("ITEM_SECRETKEY",          0x15F);
        put("ITEM_BIKEVOUCHER",        0x160);
        put("ITEM_GOLDTEETH",          0x161);
        put("ITEM_OLDAMBER",           0x162);
        put("ITEM_CARDKEY",            0x163);
        put("ITEM_LIFTKEY",            0x164);
        put("ITEM_HELIXFOSSIL",        0x165);
        put("ITEM_DOMEFOSSIL",         0x166);
        put("ITEM_SILPHSCOPE",         0x167);
        put("ITEM_BICYCLE",            0x168);
        put("ITEM_TOWNMAP",            0x169);
        put("ITEM_VSSEEKER",           0x16A);
        put("ITEM_FAMECHECKER",        0x16B);
        put("ITEM_TMCASE",             0x16C);
        put("ITEM_BERRYPOUCH",         0x16D);
        put("ITEM_TEACHYTV",           0x16E);
        put("ITEM_TRIPASS",            0x16F);
        put("ITEM_RAINBOWPASS",        0x170);
        put("ITEM_TEA",                0x171);
        put("ITEM_MYSTICTICKET",       0x172);
        put("ITEM_AURORATICKET",       0x173);
        put("ITEM_POWDERJAR",          0x174);
        put("ITEM_RUBY",               0x175);
        put("ITEM_SAPPHIRE",           0x176);

        // The last two items take 0x177 and 0x178, which makes 0x178 (376) the largest item value
        // in the table.
        put("ITEM_MAGMAEMBLEM",        0x177);
        put("ITEM_OLDSEAMAP",          0x178);

        /**
         * Decor start
         */

        put("DEC_SMALLDESK"    ,   1);
        // Decoration values reuse small numbers that items, moves and species also use, so only
        // the DEC_ prefix tells them apart. They start at 1 and no DEC_ name maps to 0, unlike
        // ITEM_NONE and ATK_NONE.
        put("DEC_POKEMONDESK"  ,   2);
        put("DEC_HEAVYDESK"    ,   3);
        put("DEC_RAGGEDDESK"   ,   4);
        put("DEC_COMFORTDESK"  ,   5);
        put("DEC_PRETTYDESK"   ,   6);
        put("DEC_BRICKDESK"    ,   7);
        put("DEC_CAMPDESK"     ,   8);
        put("DEC_HARDDESK"     ,   9);

        put("DEC_SMALLCHAIR"   ,  10);
        put("DEC_POKEMONCHAIR" ,  11);
        put("DEC_HEAVYCHAIR"   ,  12);
        put("DEC_PRETTYCHAIR"  ,  13);
        put("DEC_COMFORTCHAIR" ,  14);
        put("DEC_RAGGEDCHAIR"  ,  15);
        put("DEC_BRICKCHAIR"   ,  16);
        put("DEC_CAMPCHAIR"    ,  17);
        put("DEC_HARDCHAIR"    ,  18);
        put("DEC_REDPLANT"     ,  19);
        put("DEC_TROPICALPLANT",  20);
        put("DEC_PRETTYFLOWERS",  21);
        put("DEC_COLORFULPLANT",  22);
        put("DEC_BIGPLANT"     ,  23);
        put("DEC_GORGEOUSPLANT",  24);
        put("DEC_REDBRICK"     ,  25);
        put("DEC_YELLOWBRICK"  ,  26);
        put("DEC_REDBALLOON"   ,  27);
        put("DEC_BLUEBALLOON"  ,  28);
        put("DEC_YELLOWBALLOON",  29);

        // DEC_YELLOWBALLOON is 29 and DEC_REDTENT is 31, so 30 has no decoration name.
        put("DEC_REDTENT"      ,  31);
        put("DEC_BLUETENT"     ,  32);
        put("DEC_SOLIDBOARD"   ,  33);
        put("DEC_SLIDE"        ,  34);
        put("DEC_FENCELENGTH"  ,  35);
        put("DEC_FENCEWIDTH"   ,  36);
        put("DEC_TIRE"         ,  37);
        put("DEC_STAND"        ,  38);
        put("DEC_MUDBALL"      ,  39);
        put("DEC_BREAKABLEDOOR",  40);
        put("DEC_SANDORNAMENT" ,  41);
        put("DEC_SILVERSHIELD" ,  42);
        put("DEC_GOLDSHIELD"   ,  43);
        put("DEC_GLASSORNAMENT",  44);

        // DEC_GLASSORNAMENT is 44 and DEC_ROUNDTV is 46, so 45 has no decoration name.
        put("DEC_ROUNDTV"      ,  46);
        put("DEC_CUTETV"       ,  47);
        put("DEC_GLITTERMAT"   ,  48);
        put("DEC_JUMPMAT"      ,  49);
        put("DEC_SPINMAT"      ,  50);
        put("DEC_CLOWNOTEMAT"  ,  51);
        put("DEC_DNOTEMAT"     ,  52);
        put("DEC_ENOTEMAT"     ,  53);
        put("DEC_FNOTEMAT"     ,  54);
        put("DEC_GNOTEMAT"     ,  55);
        put("DEC_ANOTEMAT"     ,  56);
        put("DEC_BNOTEMAT"     ,  57);
        put("DEC_CHIGHNOTEMAT" ,  58);
        put("DEC_SURFMAT"      ,  59);
        put("DEC_THUNDERMAT"   ,  60);
        put("DEC_FIREBLASTMAT" ,  61);
        put("DEC_POWDERSNOWMAT",  62);
        put("DEC_ATTRACTMAT"   ,  63);
        put("DEC_FISSUREMAT"   ,  64);
        put("DEC_SPIKESMAT"    ,  65);
        put("DEC_BALLPOSTER"   ,  66);
        put("DEC_GREENPOSTER"  ,  67);
        put("DEC_REDPOSTER"    ,  68);
        put("DEC_BLUEPOSTER"   ,  69);
        put("DEC_CUTEPOSTER"   ,  70);
        put("DEC_PIKAPOSTER"   ,  71);
        put("DEC_LONGPOSTER"   ,  72);
        put("DEC_SEAPOSTER"    ,  73);
        put("DEC_SKYPOSTER"    ,  74);
        put("DEC_KISSPOSTER"   ,  75);
        put("DEC_PICHUDOLL"    ,  76);
        put("DEC_PIKACHUDOLL"  ,  77);
        put("DEC_MARILLDOLL"   ,  78);
        put("DEC_TOGEPIDOLL"   ,  79);
        put("DEC_CYNDAQUILDOLL", 80);
        put("DEC_CHIKORITADOLL", 81);
        put("DEC_TOTODILEDOLL" , 82);
        put("DEC_JIGGLYPUFFDOLL",83);
        put("DEC_MEOWTHDOLL"   , 84);
        put("DEC_CLEFAIRYDOLL" , 85);
        put("DEC_DITTODOLL"    , 86);
        put("DEC_SMOOCHUMDOLL" , 87);
        put("DEC_TREECKODOLL"  , 88);
        put("DEC_TORCHICDOLL"  , 89);
        put("DEC_MUDKIPDOLL"   , 90);
        put("DEC_DUSKULLDOLL"  , 91);
        put("DEC_WYNAUTDOLL"   , 92);
        put("DEC_BALTOYDOLL"   , 93);
        put("DEC_KECLEONDOLL"  , 94);
        put("DEC_AZURILLDOLL"  , 95);
        put("DEC_SKITTYDOLL"   , 96);
        put("DEC_SWABLUDOLL"   , 97);
        put("DEC_GULPINDOLL"   , 98);
        put("DEC_LOTADDOLL"    , 99);
        put("DEC_SEEDOTDOLL"   ,100);
        put("DEC_PIKACUSHION"  ,101);
        put("DEC_ROUNDCUSHION" ,102);
        put("DEC_KISSCUSHION"  ,103);
        put("DEC_ZIGZAGCUSHION",104);
        put("DEC_SPINCUSHION"  ,105);
        put("DEC_DIAMONDCUSHION",106);
        put("DEC_BALLCUSHION"  ,107);
        put("DEC_GRASSCUSHION" ,108);
        put("DEC_FIRECUSHION"  ,109);
        put("DEC_WATERCUSHION" ,110);
        // DEC_SNORLAXDOL and the next key, DEC_SNORLAXDOLL, both give 111, so script text with
        // either spelling resolves to the same value. Removing either key would make lookups of
        // that spelling return null.
        put("DEC_SNORLAXDOL"   ,111);
        put("DEC_SNORLAXDOLL"  ,111);
        put("DEC_RHYDONDOLL"   ,112);
        put("DEC_LAPRASDOLL"   ,113);
        put("DEC_VENUSAURDOLL" ,114);
        put("DEC_CHARIZARDDOLL",115);
        put("DEC_BLASTOISEDOLL",116);
        put("DEC_WAILMERDOLL"  ,117);
        put("DEC_REGIROCKDOLL" ,118);
        put("DEC_REGICEDOLL"   ,119);
        // DEC_REGISTEELDOLL, 120, is the highest decoration value, and every number from 1 to 120
        // has a name except 30 and 45.
        put("DEC_REGISTEELDOLL",120);

    // Decor Done
        // pokemon species
        put("PKMN_MISSINGNO",     0);
        // Species values from PKMN_MISSINGNO at 0 up to PKMN_CELEBI at 251 are consecutive, each
        // one more than the entry above it.
        put("PKMN_BULBASAUR",     1);
        put("PKMN_IVYSAUR",       2);
        put("PKMN_VENUSAUR",      3);
        put("PKMN_CHARMANDER",    4);
        put("PKMN_CHARMELEON",    5);
        put("PKMN_CHARIZARD",     6);
        put("PKMN_SQUIRTLE",      7);
        put("PKMN_WARTORTLE",     8);
        put("PKMN_BLASTOISE",     9);

        put("PKMN_CATERPIE",     10);
        put("PKMN_METAPOD",      11);
        put("PKMN_BUTTERFREE",   12);
        put("PKMN_WEEDLE",       13);
        put("PKMN_KAKUNA",       14);
        put("PKMN_BEEDRILL",     15);
        put("PKMN_PIDGEY",       16);
        put("PKMN_PIDGEOTTO",    17);
        put("PKMN_PIDGEOT",      18);

        put("PKMN_RATTATA",      19);
        put("PKMN_RATICATE",     20);
        put("PKMN_SPEAROW",      21);
        put("PKMN_FEAROW",       22);
        put("PKMN_EKANS",        23);
        put("PKMN_ARBOK",        24);
        put("PKMN_PIKACHU",      25);
        put("PKMN_RAICHU",       26);
        put("PKMN_SANDSHREW",    27);
        put("PKMN_SANDSLASH",    28);

        put("PKMN_NIDORANF",     29);
        put("PKMN_NIDORINA",     30);
        put("PKMN_NIDOQUEEN",    31);
        put("PKMN_NIDORANM",     32);
        put("PKMN_NIDORINO",     33);
        put("PKMN_NIDOKING",     34);
        put("PKMN_CLEFAIRY",     35);
        put("PKMN_CLEFABLE",     36);
        put("PKMN_VULPIX",       37);
        put("PKMN_NINETALES",    38);

        put("PKMN_JIGGLYPUFF",   39);
        put("PKMN_WIGGLYTUFF",   40);
        put("PKMN_ZUBAT",        41);
        put("PKMN_GOLBAT",       42);
        put("PKMN_ODDISH",       43);
        put("PKMN_GLOOM",        44);
        put("PKMN_VILEPLUME",    45);
        put("PKMN_PARAS",        46);
        put("PKMN_PARASECT",     47);

        put("PKMN_VENONAT",      48);
        put("PKMN_VENOMOTH",     49);
        put("PKMN_DIGLETT",      50);
        put("PKMN_DUGTRIO",      51);
        put("PKMN_MEOWTH",       52);
        put("PKMN_PERSIAN",      53);
        put("PKMN_PSYDUCK",      54);
        put("PKMN_GOLDUCK",      55);
        put("PKMN_MANKEY",       56);
        put("PKMN_PRIMEAPE",     57);

        put("PKMN_GROWLITHE",    58);
        put("PKMN_ARCANINE",     59);
        put("PKMN_POLIWAG",      60);
        put("PKMN_POLIWHIRL",    61);
        put("PKMN_POLIWRATH",    62);
        put("PKMN_ABRA",         63);
        put("PKMN_KADABRA",      64);
        put("PKMN_ALAKAZAM",     65);
        put("PKMN_MACHOP",       66);
        put("PKMN_MACHOKE",      67);

        put("PKMN_MACHAMP",      68);
        put("PKMN_BELLSPROUT",   69);
        put("PKMN_WEEPINBELL",   70);
        put("PKMN_VICTREEBEL",   71);
        put("PKMN_TENTACOOL",    72);
        put("PKMN_TENTACRUEL",   73);
        put("PKMN_GEODUDE",      74);
        put("PKMN_GRAVELER",     75);
        put("PKMN_GOLEM",        76);

        put("PKMN_PONYTA",       77);
        put("PKMN_RAPIDASH",     78);
        put("PKMN_SLOWPOKE",     79);
        put("PKMN_SLOWBRO",      80);
        put("PKMN_MAGNEMITE",    81);
        put("PKMN_MAGNETON",     82);
        put("PKMN_FARFETCHED",   83);
        put("PKMN_DODUO",        84);
        put("PKMN_DODRIO",       85);

        put("PKMN_SEEL",         86);
        put("PKMN_DEWGONG",      87);
        put("PKMN_GRIMER",       88);
        put("PKMN_MUK",          89);
        put("PKMN_SHELLDER",     90);
        put("PKMN_CLOYSTER",     91);
        put("PKMN_GASTLY",       92);
        put("PKMN_HAUNTER",      93);
        put("PKMN_GENGAR",       94);
        put("PKMN_ONIX",         95);

        put("PKMN_DROWZEE",      96);
        put("PKMN_HYPNO",        97);
        put("PKMN_KRABBY",       98);
        put("PKMN_KINGLER",      99);
        put("PKMN_VOLTORB",     100);
        put("PKMN_ELECTRODE",   101);
        put("PKMN_EXEGGCUTE",   102);
        put("PKMN_EXEGGUTOR",   103);
        put("PKMN_CUBONE",      104);
        put("PKMN_MAROWAK",     105);

        put("PKMN_HITMONLEE",   106);
        put("PKMN_HITMONCHAN",  107);
        put("PKMN_LICKITUNG",   108);
        put("PKMN_KOFFING",     109);
        put("PKMN_WEEZING",     110);
        put("PKMN_RHYHORN",     111);
        put("PKMN_RHYDON",      112);
        put("PKMN_CHANSEY",     113);
        put("PKMN_TANGELA",     114);
        put("PKMN_KANGASKHAN",  115);

        put("PKMN_HORSEA",      116);
        put("PKMN_SEADRA",      117);
        put("PKMN_GOLDEEN",     118);
        put("PKMN_SEAKING",     119);
        put("PKMN_STARYU",      120);
        put("PKMN_STARMIE",     121);
        put("PKMN_MRMIME",      122);
        put("PKMN_SCYTHER",     123);
        put("PKMN_JYNX",        124);
        put("PKMN_ELECTABUZZ",  125);

        put("PKMN_MAGMAR",      126);
        put("PKMN_PINSIR",      127);
        put("PKMN_TAUROS",      128);
        put("PKMN_MAGIKARP",    129);
        put("PKMN_GYARADOS",    130);
        put("PKMN_LAPRAS",      131);
        put("PKMN_DITTO",       132);
        put("PKMN_EEVEE",       133);
        put("PKMN_VAPOREON",    134);
        put("PKMN_JOLTEON",     135);

        put("PKMN_FLAREON",     136);
        put("PKMN_PORYGON",     137);
        put("PKMN_OMANYTE",     138);
        put("PKMN_OMASTAR",     139);
        put("PKMN_KABUTO",      140);
        put("PKMN_KABUTOPS",    141);
        put("PKMN_AERODACTYL",  142);
        put("PKMN_SNORLAX",     143);
        put("PKMN_ARTICUNO",    144);
        put("PKMN_ZAPDOS",      145);

        put("PKMN_MOLTRES",     146);
        put("PKMN_DRATINI",     147);
        put("PKMN_DRAGONAIR",   148);
        put("PKMN_DRAGONITE",   149);
        put("PKMN_MEWTWO",      150);
        put("PKMN_MEW",         151);
        put("PKMN_CHIKORITA",   152);
        put("PKMN_BAYLEEF",     153);
        put("PKMN_MEGANIUM",    154);
        put("PKMN_CYNDAQUIL",   155);

        put("PKMN_QUILAVA",     156);
        put("PKMN_TYPHLOSION",  157);
        put("PKMN_TOTODILE",    158);
        put("PKMN_CROCONAW",    159);
        put("PKMN_FERALIGATR",  160);
        put("PKMN_SENTRET",     161);
        put("PKMN_FURRET",      162);
        put("PKMN_HOOTHOOT",    163);
        put("PKMN_NOCTOWL",     164);
        put("PKMN_LEDYBA",      165);

        put("PKMN_LEDIAN",      166);
        put("PKMN_SPINARAK",    167);
        put("PKMN_ARIADOS",     168);
        put("PKMN_CROBAT",      169);
        put("PKMN_CHINCHOU",    170);
        put("PKMN_LANTURN",     171);
        put("PKMN_PICHU",       172);
        put("PKMN_CLEFFA",      173);
        put("PKMN_IGGLYBUFF",   174);
        put("PKMN_TOGEPI",      175);

        put("PKMN_TOGETIC",     176);
        put("PKMN_NATU",        177);
        put("PKMN_XATU",        178);
        put("PKMN_MAREEP",      179);
        put("PKMN_FLAAFFY",     180);
        put("PKMN_AMPHAROS",    181);
        put("PKMN_BELLOSSOM",   182);
        put("PKMN_MARILL",      183);
        put("PKMN_AZUMARILL",   184);
        put("PKMN_SUDOWOODO",   185);

        put("PKMN_POLITOED",    186);
        put("PKMN_HOPPIP",      187);
        put("PKMN_SKIPLOOM",    188);
        put("PKMN_JUMPLUFF",    189);
        put("PKMN_AIPOM",       190);
        put("PKMN_SUNKERN",     191);
        put("PKMN_SUNFLORA",    192);
        put("PKMN_YANMA",       193);
        put("PKMN_WOOPER",      194);
        put("PKMN_QUAGSIRE",    195);

        put("PKMN_ESPEON",      196);
        put("PKMN_UMBREON",     197);
        put("PKMN_MURKROW",     198);
        put("PKMN_SLOWKING",    199);
        put("PKMN_MISDREAVUS",  200);
        put("PKMN_UNOWN",       201);
        put("PKMN_WOBBUFFET",   202);
        put("PKMN_GIRAFARIG",   203);
        put("PKMN_PINECO",      204);
        put("PKMN_FORRETRESS",  205);

        put("PKMN_DUNSPARCE",   206);
        put("PKMN_GLIGAR",      207);
        put("PKMN_STEELIX",     208);
        put("PKMN_SNUBBULL",    209);
        put("PKMN_GRANBULL",    210);
        put("PKMN_QWILFISH",    211);
        put("PKMN_SCIZOR",      212);
        put("PKMN_SHUCKLE",     213);
        put("PKMN_HERACROSS",   214);
        put("PKMN_SNEASEL",     215);

        put("PKMN_TEDDIURSA",   216);
        put("PKMN_URSARING",    217);
        put("PKMN_SLUGMA",      218);
        put("PKMN_MAGCARGO",    219);
        put("PKMN_SWINUB",      220);
        put("PKMN_PILOSWINE",   221);
        put("PKMN_CORSOLA",     222);
        put("PKMN_REMORAID",    223);
        put("PKMN_OCTILLERY",   224);
        put("PKMN_DELIBIRD",    225);

        put("PKMN_MANTINE",     226);
        put("PKMN_SKARMORY",    227);
        put("PKMN_HOUNDOUR",    228);
        put("PKMN_HOUNDOOM",    229);
        put("PKMN_KINGDRA",     230);
        put("PKMN_PHANPY",      231);
        put("PKMN_DONPHAN",     232);
        put("PKMN_PORYGON2",    233);
        put("PKMN_STANTLER",    234);
        put("PKMN_SMEARGLE",    235);

        put("PKMN_TYROGUE",     236);
        put("PKMN_HITMONTOP",   237);
        put("PKMN_SMOOCHUM",    238);
        put("PKMN_ELEKID",      239);
        put("PKMN_MAGBY",       240);
        put("PKMN_MILTANK",     241);
        put("PKMN_BLISSEY",     242);
        put("PKMN_RAIKOU",      243);
        put("PKMN_ENTEI",       244);
        put("PKMN_SUICUNE",     245);

        put("PKMN_LARVITAR",    246);
        put("PKMN_PUPITAR",     247);
        put("PKMN_TYRANITAR",   248);
        put("PKMN_LUGIA",       249);
        put("PKMN_HOOH",        250);
        put("PKMN_CELEBI",      251);

        // After PKMN_CELEBI at 251 the values jump to 277, so 252 through 276 have no species
        // name. From PKMN_TREECKO on they are consecutive again, ending at PKMN_CHIMECHO at 411,
        // which gives 411 - 277 + 1 = 135 names in this run.
        put("PKMN_TREECKO",       277);
        put("PKMN_GROVYLE",       278);
        put("PKMN_SCEPTILE",      279);

        put("PKMN_TORCHIC",       280);
        put("PKMN_COMBUSKEN",     281);
        put("PKMN_BLAZIKEN",      282);

        put("PKMN_MUDKIP",        283);
        put("PKMN_MARSHTOMP",     284);
        put("PKMN_SWAMPERT",      285);

        put("PKMN_POOCHYENA",    286);
        put("PKMN_MIGHTYENA",    287);

        put("PKMN_ZIGZAGOON",    288);
        put("PKMN_LINOONE",      289);
        put("PKMN_WURMPLE",      290);
        put("PKMN_SILCOON",      291);
        put("PKMN_BEAUTIFLY",    292);
        put("PKMN_CASCOON",      293);
        put("PKMN_DUSTOX",       294);
        put("PKMN_LOTAD",        295);
        put("PKMN_LOMBRE",       296);
        put("PKMN_LUDICOLO",     297);

        put("PKMN_SEEDOT",       298);
        put("PKMN_NUZLEAF",      299);
        put("PKMN_SHIFTRY",      300);

        put("PKMN_NINCADA",      301);
        put("PKMN_NINJASK",      302);
        put("PKMN_SHEDINJA",     303);

        put("PKMN_TAILLOW",      304);
        put("PKMN_SWELLOW",      305);
        put("PKMN_SHROOMISH",    306);
        put("PKMN_BRELOOM",      307);
        put("PKMN_SPINDA",       308);
        put("PKMN_WINGULL",      309);
        put("PKMN_PELIPPER",     310);
        put("PKMN_SURSKIT",      311);
        put("PKMN_MASQUERAIN",   312);
        put("PKMN_WAILMER",      313);
        put("PKMN_WAILORD",      314);

        put("PKMN_SKITTY",       315);
        put("PKMN_DELCATTY",     316);
        put("PKMN_KECLEON",      317);
        put("PKMN_BALTOY",       318);
        put("PKMN_CLAYDOL",      319);

        put("PKMN_NOSEPASS",     320);
        put("PKMN_TORKOAL",      321);
        put("PKMN_SABLEYE",      322);

        put("PKMN_BARBOACH",     323);
        put("PKMN_WHISCASH",     324);
        put("PKMN_LUVDISC",      325);
        put("PKMN_CORPHISH",     326);
        put("PKMN_CRAWDAUNT",    327);

        put("PKMN_FEEBAS",       328);
        put("PKMN_MILOTIC",      329);

        put("PKMN_CARVANHA",     330);
        put("PKMN_SHARPEDO",     331);
        put("PKMN_TRAPINCH",     332);
        put("PKMN_VIBRAVA",      333);
        put("PKMN_FLYGON",       334);

        put("PKMN_MAKUHITA",     335);
        put("PKMN_HARIYAMA",     336);

        put("PKMN_ELECTRIKE",    337);
        put("PKMN_MANECTRIC",    338);

        put("PKMN_NUMEL",        339);
        put("PKMN_CAMERUPT",     340);

        put("PKMN_SPHEAL",       341);
        put("PKMN_SEALEO",       342);
        put("PKMN_WALREIN",      343);

        put("PKMN_CACNEA",       344);
        put("PKMN_CACTURNE",     345);

        put("PKMN_SNORUNT",      346);
        put("PKMN_GLALIE",       347);

        put("PKMN_LUNATONE",     348);
        put("PKMN_SOLROCK",      349);

        // PKMN_AZURILL is 350, the same number as ATK_ROCKBLAST, another case where one value
        // carries names from two groups.
        put("PKMN_AZURILL",      350);
        put("PKMN_SPOINK",       351);
        put("PKMN_GRUMPIG",      352);
        put("PKMN_PLUSLE",       353);
        put("PKMN_MINUN",        354);
        put("PKMN_MAWILE",       355);

        put("PKMN_MEDITITE",     356);
        put("PKMN_MEDICHAM",     357);

        put("PKMN_SWABLU",       358);
        put("PKMN_ALTARIA",      359);

        put("PKMN_WYNAUT",       360);
        put("PKMN_DUSKULL",      361);
        put("PKMN_DUSCLOPS",     362);

        put("PKMN_ROSELIA",      363);

        put("PKMN_SLAKOTH",      364);
        put("PKMN_VIGOROTH",     365);
        put("PKMN_SLAKING",      366);

        put("PKMN_GULPIN",       367);
        put("PKMN_SWALOT",       368);

        put("PKMN_TROPIUS",      369);

        put("PKMN_WHISMUR",      370);
        put("PKMN_LOUDRED",      371);
        put("PKMN_EXPLOUD",      372);

        put("PKMN_CLAMPERL",     373);
        put("PKMN_HUNTAIL",      374);
        put("PKMN_GOREBYSS",     375);

        put("PKMN_ABSOL",        376);

        put("PKMN_SHUPPET",      377);
        put("PKMN_BANETTE",      378);

        put("PKMN_SEVIPER",      379);
        put("PKMN_ZANGOOSE",     380);

        put("PKMN_RELICANTH",    381);

        put("PKMN_ARON",         382);
        put("PKMN_LAIRON",       383);
        put("PKMN_AGGRON",       384);

        put("PKMN_CASTFORM",     385);

        put("PKMN_VOLBEAT",      386);
        put("PKMN_ILLUMISE",     387);
        put("PKMN_LILEEP",       388);
        put("PKMN_CRADILY",      389);
        put("PKMN_ANORITH",      390);
        put("PKMN_ARMALDO",      391);
        put("PKMN_RALTS",        392);
        put("PKMN_KIRLIA",       393);
        put("PKMN_GARDEVOIR",    394);
        put("PKMN_BAGON",        395);
        put("PKMN_SHELGON",      396);
        put("PKMN_SALAMENCE",    397);
        put("PKMN_BELDUM",       398);
        put("PKMN_METANG",       399);
        put("PKMN_METAGROSS",    400);

        put("PKMN_REGIROCK",     401);
        put("PKMN_REGICE",       402);
        put("PKMN_REGISTEEL",    403);

        put("PKMN_KYOGRE",       404);
        put("PKMN_GROUDON",      405);
        put("PKMN_RAYQUAZA",     406);

        put("PKMN_LATIAS",       407);
        put("PKMN_LATIOS",       408);
        put("PKMN_JIRACHI",      409);

        put("PKMN_DEOXYS",       410);
        // PKMN_CHIMECHO at 411 is the largest species value and the last entry. The closing braces
        // that follow end the initializer block and then the anonymous class body, so the map is
        // complete once class initialization has finished.
        put("PKMN_CHIMECHO",     411);

    }};
}
