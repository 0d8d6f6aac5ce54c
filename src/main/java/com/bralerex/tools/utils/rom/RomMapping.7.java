package com.bralerex.tools.utils.rom;

import app.settings.GameVersion;
import app.core.data.cache.io.RomAccessor;
import app.core.data.cache.io.SizeComparator;

/**
 * Maps each GameVersion to ROM offsets or fixed addresses of known data. Non-pointer accessors
 * return 0 when a version has no known address, so callers must treat 0 as absent. The *Ptr
 * accessors never return 0; their fallback is the shared first offset of the BPEE and BPRE/BPGE
 * cases. Tables a rebuilt ROM may move come from sizeComparator, and the rest are read through
 * rom.
 */
public class RomMapping
{

    /**
     * Reference to the ROM.
     */
    public final RomAccessor rom;

    /**
     * The game version of the ROM.
     */
    public final GameVersion version;

    /**
     * Supplies the table addresses of rebuilt ROMs.
     */
    public final SizeComparator sizeComparator;

    /**
     * Address of gGraphics_TitleScreen_GameTitleLogoTiles.
     */
    public int gGraphics_TitleScreen_GameTitleLogoTiles()
    {
        // Only BPRE, BPGE and their REV1 builds have this location, and the REV1 one sits 0x14
        // later (0x078AAC − 0x078A98).
        switch (version)
        {
            case BPRE:
            case BPGE: return rom.readPointer(0x078A98);
            case BPRE_REV1:
            case BPGE_REV1: return rom.readPointer(0x078AAC);
            case AXVE:
            case AXVE_REV1:
            case AXVE_REV2:
            case AXPE:
            case AXPE_REV1:
            case AXPE_REV2:
            case BPEE:
            case BPES:
            case BPRF:
            case BPRS: break;
        }

        return 0;
    }

    /**
     * Address of gHMMoves.
     */
    public int gHMMoves()
    {
        // Only AXVE/AXPE builds are covered, and all REV1 and REV2 builds share one location 0x20
        // past the original (0x040A44 − 0x040A24).
        switch (version)
        {
            case AXVE:
            case AXPE: return rom.readPointer(0x040A24);
            case AXVE_REV1:
            case AXVE_REV2:
            case AXPE_REV1:
            case AXPE_REV2: return rom.readPointer(0x040A44);
            case BPRE:
            case BPRE_REV1:
            case BPGE:
            case BPGE_REV1:
            case BPEE:
            case BPES:
            case BPRF:
            case BPRS: break;
        }

        return 0;
    }

    /**
     * Address of gIngameTrades.
     */
    public int gIngameTrades()
    {
        switch (version)
        {
            case AXVE:
            case AXPE: return rom.readPointer(0x04C284);
            case AXVE_REV1:
            case AXVE_REV2:
            case AXPE_REV1:
            case AXPE_REV2: return rom.readPointer(0x04C2A4);
            case BPRE:
            case BPRE_REV1:
            case BPGE:
            case BPGE_REV1:
            case BPEE:
            case BPES:
            case BPRF:
            case BPRS: break;
        }

        return 0;
    }

    /**
     * Address of the item icon table.
     */
    public int gItemIconTable()
    {
        return rom.readPointer(gItemIconTablePtr());
    }

    /**
     * Address of the item icon table pointer.
     */
    public int gItemIconTablePtr()
    {
        // This returns where the pointer sits, not the table; gItemIconTable does the read.
        // AXVE/AXPE and BPES/BPRF/BPRS all get 0.
        switch (version)
        {
            case BPEE: return 0x1B0034;
            case BPRE: return 0x09899C;
            case BPRE_REV1: return 0x0989B0;
            case BPGE: return 0x098970;
            case BPGE_REV1: return 0x098984;
            case AXVE:
            case AXVE_REV1:
            case AXVE_REV2:
            case AXPE:
            case AXPE_REV1:
            case AXPE_REV2: break;
            case BPES:
            case BPRF:
            case BPRS: break;
        }

        return 0;
    }

    /**
     * Address of gItems.
     */
    public int gItems()
    {
        // Rebuilt ROMs are checked first, so the version switch in gItemsPtr is never consulted
        // for them and the address comes from sizeComparator instead.
        if (version.isReBuild())
        {
            return sizeComparator.getItems();
        }
        else
        {
            return rom.readPointer(gItemsPtr());
        }
    }

    /**
     * Address of gItems pointer.
     */
    public int gItemsPtr()
    {
        switch (version)
        {
            // Each case passes several offsets. For BPEE and BPRE/BPGE the first is always
            // 0x0001C8, while AXVE/AXPE builds start from their own offsets.
            case BPEE: return calcMultiPointer(0x0001C8, 0x0D7490, 0x0D74B4, 0x0D74D8, 0x0D7520, 0x0D75B0);
            case BPRE: return calcMultiPointer(0x0001C8, 0x09A8D8, 0x09A920, 0x09A9B0, 0x09AA40, 0x09AA64);
            case BPRE_REV1: return calcMultiPointer(0x0001C8, 0x09A8EC, 0x09A910, 0x09A97C, 0x09A9A0, 0x09AA30);
            case BPGE: return calcMultiPointer(0x0001C8, 0x09A8AC, 0x09A8D0, 0x09A960, 0x09A9F0, 0x09AA80);
            case BPGE_REV1: return calcMultiPointer(0x0001C8, 0x09A8C0, 0x09A92C, 0x09A950, 0x09A9E0, 0x09AA70);
            case AXVE: return calcMultiPointer(0x0A98F0, 0x0A995C, 0x0A9980, 0x0A9A4C, 0x0A9B00);
            case AXVE_REV1:
            case AXVE_REV2: return calcMultiPointer(0x0A9910, 0x0A99A0, 0x0A9A04, 0x0A9A90, 0x0A9B20);
            case AXPE: return calcMultiPointer(0x0A98F0, 0x0A995C, 0x0A9980, 0x0A9A70, 0x0A9B00);
            case AXPE_REV1:
            case AXPE_REV2: return calcMultiPointer(0x0A9910, 0x0A997C, 0x0A99A0, 0x0A9A90, 0x0A9B20);
            case BPES:
            case BPRF:
            case BPRS: break;
        }

        // BPES, BPRF and BPRS fall back to 0x0001C8 alone, the first offset of the BPEE and
        // BPRE/BPGE cases, without the further offsets.
        return 0x0001C8;
    }

    /**
     * Address of level-up learnsets (i.e. gLevelUpLearnsets)
     */
    public int gLevelUpLearnsets()
    {
        // BPRE/BPGE REV1 locations sit 0x14 past the originals (0x03EA90 − 0x03EA7C), while all
        // six AXVE/AXPE builds share one.
        switch (version)
        {
            case BPEE: return rom.readPointer(0x000693A0);

            case BPRE:
            case BPGE: return rom.readPointer(0x0003EA7C);
            case BPRE_REV1:
            case BPGE_REV1: return rom.readPointer(0x0003EA90);

            case AXVE:
            case AXVE_REV1:
            case AXVE_REV2:
            case AXPE:
            case AXPE_REV1:
            case AXPE_REV2: return rom.readPointer(0x0003B7BC);

            case BPES:
            case BPRF:
            case BPRS: break;
        }

        return 0;
    }

    /**
     * Address of the in-game clock.
     */
    public int gLocalTime()
    {
        // Selected by the version's declaration order.
        switch (version.ordinal())
        {
            // Reordering or inserting GameVersion constants changes which version lands on each
            // case, so these cases must be kept in step with the enum's declaration order.
            case 0: return 0x3005CF8;

            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6: return 0x3004038;
        }

        // Any ordinal above 6 gets 0, the value this class uses for an unknown address.
        return 0;
    }

    /**
     * Address of gMain.
     */
    public int gMain()
    {
        // These are fixed addresses returned as they are, not read through rom.
        switch (version)
        {
            case BPEE: return 0x30022C0;

            case BPRE:
            case BPRE_REV1:
            case BPGE:
            case BPGE_REV1: return 0x30030F0;

            case AXVE:
            case AXVE_REV1:
            case AXVE_REV2:
            case AXPE:
            case AXPE_REV1:
            case AXPE_REV2: return 0x3001770;

            case BPES:
            case BPRF:
            case BPRS: break;
        }

        return 0;
    }

    /**
     * Address of the message box palette.
     */
    public int gMessageBox_Pal()
    {
        // Only versions for which isEmeraldProject holds have this palette; all others get 0.
        if (version.isEmeraldProject())
        {
            return rom.readPointer(0x098C68);
        }

        return 0x00;
    }

    /**
     * Address of gMonBackPicCoords.
     */
    public int gMonBackPicCoords()
    {
        switch (version)
        {
            case BPEE: return rom.readPointer(0x0A5E8C);

            case BPRE:
            case BPGE: return rom.readPointer(0x074634);
            case BPRE_REV1:
            case BPGE_REV1: return rom.readPointer(0x074648);

            case AXVE:
            case AXVE_REV1:
            case AXVE_REV2:
            case AXPE:
            case AXPE_REV1:
            case AXPE_REV2: return rom.readPointer(0x0319A8);

            // Unlike most accessors here, BPES, BPRF and BPRS each have their own location.
            case BPES: return rom.readPointer(0x0A5EA0);
            case BPRF: return rom.readPointer(0x074658);
            case BPRS: return rom.readPointer(0x07466C);
        }

        return 0;
    }

    /**
     * Address of gMonBackPicTable.
     */
    public int gMonBackPicTable()
    {
        if (version.isReBuild())
        {
            return sizeComparator.getMonBackPicTable();
        }
        else
        {
            return rom.readPointer(gMonBackPicTablePtr());
        }
    }

    /**
     * Address of gMonBackPicTable pointer.
     */
    public int gMonBackPicTablePtr()
    {
        switch (version)
        {
            case BPEE: return calcMultiPointer(0x00012C, 0x0346BC, 0x034AA8, 0x05DE24, 0x05E550, 0x0A851C);

            case BPRE: return calcMultiPointer(0x00012C, 0x00ED58, 0x00F19C, 0x034540, 0x034F04, 0x076A58);
            case BPRE_REV1: return calcMultiPointer(0x00012C, 0x00ED6C, 0x00F1B0, 0x034554, 0x034F18, 0x076A6C);

            case BPGE: return calcMultiPointer(0x00012C, 0x00ED58, 0x00F19C, 0x034540, 0x034F04, 0x076AC8);
            case BPGE_REV1: return calcMultiPointer(0x00012C, 0x00ED6C, 0x00F1B0, 0x034554, 0x034F18, 0x076ADC);

            case AXVE: return calcMultiPointer(0x00D3D8, 0x0319A4, 0x0320C4, 0x07A068, 0x0AEACC);
            case AXVE_REV1:
            case AXVE_REV2: return calcMultiPointer(0x00D3D8, 0x0319A4, 0x0320C4, 0x07A088, 0x0AEAEC);

            case AXPE: return calcMultiPointer(0x00D3D8, 0x0319A4, 0x0320C4, 0x07A06C, 0x0AEACC);
            case AXPE_REV1:
            case AXPE_REV2: return calcMultiPointer(0x00D3D8, 0x0319A4, 0x0320C4, 0x07A08C, 0x0AEAEC);

            case BPES:
            case BPRF:
            case BPRS: break;
        }

        // Same fallback rule as gItemsPtr: 0x12C is the first BPEE and BPRE/BPGE offset.
        return 0x12C;
    }

    /**
     * Address of gMonFootprintTable.
     */
    public int gMonFootprintTable()
    {
        // Here the REV1 shift is 0x78 (0x105E8C − 0x105E14), not the 0x14 seen elsewhere, so one
        // revision's offsets cannot be derived from another's.
        switch (version)
        {
            case BPEE: return rom.readPointer(0x0C0DBC);

            case BPRE: return rom.readPointer(0x105E14);
            case BPRE_REV1: return rom.readPointer(0x105E8C);

            case BPGE: return rom.readPointer(0x105DEC);
            case BPGE_REV1: return rom.readPointer(0x105E64);

            case AXVE:
            case AXPE: return rom.readPointer(0x0917C8);
            case AXVE_REV1:
            case AXVE_REV2:
            case AXPE_REV1:
            case AXPE_REV2: return rom.readPointer(0x0917E8);

            case BPES:
            case BPRF:
            case BPRS: break;
        }

        return 0;
    }

    /**
     * Address of gMonFrontPicCoords.
     */
    public int gMonFrontPicCoords()
    {
        switch (version)
        {
            case BPEE: return rom.readPointer(0x02DC78);

            case BPRE:
            case BPGE: return rom.readPointer(0x011F4C);
            case BPRE_REV1:
            case BPGE_REV1: return rom.readPointer(0x011F60);

            case AXVE:
            case AXVE_REV1:
            case AXVE_REV2:
            case AXPE:
            case AXPE_REV1:
            case AXPE_REV2: return rom.readPointer(0x00B2BC);

            // BPES reads the same location as BPEE, and BPRF and BPRS share one location.
            case BPES: return rom.readPointer(0x02DC78);
            case BPRF: return rom.readPointer(0x011EBC);
            case BPRS: return rom.readPointer(0x011EBC);
        }

        return 0;
    }

    /**
     * Address of gMonFrontPicTable.
     */
    public int gMonFrontPicTable()
    {
        if (version.isReBuild())
        {
            return sizeComparator.getMonFrontPicTable();
        }
        else
        {
            return rom.readPointer(gMonFrontPicTablePtr());
        }
    }

    /**
     * Address of gMonFrontPicTable pointer.
     */
    public int gMonFrontPicTablePtr()
    {
        switch (version)
        {
            case BPEE: return calcMultiPointer(0x000128, 0x03460C, 0x034A24, 0x034BF4, 0x05DCB0, 0x05E794);

            case BPRE: return calcMultiPointer(0x000128, 0x00ECA8, 0x00F0F8, 0x0343C4, 0x034D60, 0x03507C);
            case BPGE: return calcMultiPointer(0x000128, 0x00ECA8, 0x00F0F8, 0x0343C4, 0x034D60, 0x046F64);

            case BPRE_REV1: return calcMultiPointer(0x000128, 0x00ECBC, 0x00F10C, 0x0343D8, 0x034D74, 0x035090);
            case BPGE_REV1: return calcMultiPointer(0x000128, 0x00ECBC, 0x00F10C, 0x0343D8, 0x034D74, 0x046F78);

            case AXVE: return calcMultiPointer(0x00D324, 0x03183C, 0x032310, 0x042C04, 0x04B390);
            case AXVE_REV1:
            case AXVE_REV2: return calcMultiPointer(0x00D324, 0x03183C, 0x032310, 0x042C24, 0x04B3B0);

            case AXPE: return calcMultiPointer(0x00D324, 0x03183C, 0x032310, 0x042C04, 0x079FEC);
            case AXPE_REV1:
            case AXPE_REV2: return calcMultiPointer(0x00D324, 0x03183C, 0x032310, 0x042C24, 0x07A00C);

            case BPES:
            case BPRF:
            case BPRS: break;
        }

        // Fallback 0x128 matches the first BPEE and BPRE/BPGE offset.
        return 0x128;
    }

    /**
     * Fixed address of gMonFrontPicTable.
     */
    public int gMonFrontPicTableStatic()
    {
        // Fixed table addresses with no rebuild branch, so unlike gMonFrontPicTable this ignores
        // sizeComparator and never reads rom.
        switch (version)
        {
            case BPEE: return 0x30A18C;

            case BPRE: return 0x2350AC;
            case BPRE_REV1: return 0x23511C;
            case BPGE: return 0x235088;
            case BPGE_REV1: return 0x2350F8;

            case AXVE: return 0x1E8354;
            case AXVE_REV1:
            case AXVE_REV2: return 0x1E836C;
            case AXPE: return 0x1E82E4;
            case AXPE_REV1:
            case AXPE_REV2: return 0x1E82FC;

            case BPES:
            case BPRF:
            case BPRS: break;
        }

        return 0;
    }

    /**
     * Address of gMonIconPaletteIndices.
     */
    public int gMonIconPaletteIndices()
    {
        if (version.isReBuild())
        {
            return sizeComparator.getMonIconPaletteIndices();
        }
        else
        {
            return rom.readPointer(gMonIconPaletteIndicesPtr());
        }
    }

    /**
     * Address of gMonIconPaletteIndices pointer.
     */
    public int gMonIconPaletteIndicesPtr()
    {
        switch (version)
        {
            case BPEE: return calcMultiPointer(0x00013C, 0x0CC2E4, 0x0D2D6C, 0x0D2DFC, 0x0D2F60, 0x0D2F94);

            case BPRE: return calcMultiPointer(0x00013C, 0x091394, 0x096EC0, 0x096F50, 0x0970D8, 0x097160);
            case BPRE_REV1: return calcMultiPointer(0x00013C, 0x0913A8, 0x096ED4, 0x096F64, 0x0970EC, 0x097120);

            case BPGE: return calcMultiPointer(0x00013C, 0x091368, 0x096E94, 0x096F24, 0x0970AC, 0x0970E0);
            case BPGE_REV1: return calcMultiPointer(0x00013C, 0x09137C, 0x096EA8, 0x096F38, 0x0970C0, 0x0970F4);

            case AXVE:
            case AXPE: return calcMultiPointer(0x099BB0, 0x09D28C, 0x09D398, 0x09D428, 0x09D578, 0x09D600);
            case AXVE_REV1:
            case AXVE_REV2:
            case AXPE_REV1:
            case AXPE_REV2: return calcMultiPointer(0x099BD0, 0x09D2AC, 0x09D3B8, 0x09D448, 0x09D598, 0x09D620);

            case BPES:
            case BPRF:
            case BPRS: break;
        }

        // Fallback 0x13C matches the first BPEE and BPRE/BPGE offset.
        return 0x13C;
    }

    /**
     * Address of gMonIconPaletteTable.
     */
    public int gMonIconPaletteTable()
    {
        if (version.isReBuild())
        {
            return sizeComparator.getMonIconPaletteTable();
        }
        else
        {
            // Two reads are needed here, not one: the location from gMonIconPaletteTablePtr holds
            // a pointer to a pointer, and only the second read yields the table. Every other *Ptr
            // accessor in this class is followed by a single read.
            return rom.readPointer(rom.readPointer(gMonIconPaletteTablePtr()));
        }
    }

    /**
     * Address of gMonIconPaletteTable pointer.
     */
    public int gMonIconPaletteTablePtr()
    {
        switch (version)
        {
            // Uses calcMultiPointer2, not calcMultiPointer like the other *Ptr accessors, so keep
            // the two apart when copying a case.
            case BPEE: return calcMultiPointer2(0x000140, 0x0D2F24, 0x0D2F64, 0x0D2F98, 0x0D2FBC, 0x0D2FEC);

            case BPRE: return calcMultiPointer2(0x000140, 0x09709C, 0x0970DC, 0x097110, 0x097134, 0x097164);
            case BPRE_REV1: return calcMultiPointer2(0x000140, 0x0970B0, 0x0970F0, 0x097124, 0x097148, 0x097178);

            case BPGE: return calcMultiPointer2(0x000140, 0x097070, 0x0970B0, 0x0970E4, 0x097108, 0x097138);
            case BPGE_REV1: return calcMultiPointer2(0x000140, 0x097084, 0x0970C4, 0x0970F8, 0x09711C, 0x09714C);

            case AXVE:
            case AXPE: return calcMultiPointer2(0x09D53C, 0x09D57C, 0x09D5B0, 0x09D5D4, 0x09D604, 0x09D628);
            case AXVE_REV1:
            case AXVE_REV2:
            case AXPE_REV1:
            case AXPE_REV2: return calcMultiPointer2(0x09D55C, 0x09D59C, 0x09D5D0, 0x09D5F4, 0x09D624, 0x09D648);

            case BPES:
            case BPRF:
            case BPRS: break;
        }

        // Fallback 0x140 matches the first BPEE and BPRE/BPGE offset.
        return 0x140;
    }

    /**
     * Address of gMonIconTable.
     */
    public int gMonIconTable()
    {
        if (version.isReBuild())
        {
            return sizeComparator.getMonIconTable();
        }
        else
        {
            return rom.readPointer(gMonIconTablePtr());
        }
    }

    /**
     * Address of gMonIconTable pointer.
     */
    public int gMonIconTablePtr()
    {
        // The number of offsets differs by version: two for BPEE, three for BPRE/BPGE, four for
        // AXVE/AXPE.
        switch (version)
        {
            case BPEE: return calcMultiPointer(0x000138, 0x0D3048);
            case BPRE: return calcMultiPointer(0x000138, 0x097050, 0x3D4050);
            case BPRE_REV1: return calcMultiPointer(0x000138, 0x097064, 0x3D40C0);
            case BPGE: return calcMultiPointer(0x000138, 0x097024, 0x3D3E8C);
            case BPGE_REV1: return calcMultiPointer(0x000138, 0x097038, 0x3D3EFC);
            case AXVE:
            case AXPE: return calcMultiPointer(0x099AA0, 0x09D280, 0x09D41C, 0x09D50C);
            case AXVE_REV1:
            case AXVE_REV2:
            case AXPE_REV1:
            case AXPE_REV2: return calcMultiPointer(0x099AC0, 0x09D2A0, 0x09D43C, 0x09D52C);
            case BPES:
            case BPRF:
            case BPRS: break;
        }

        // Fallback 0x138 matches the first BPEE and BPRE/BPGE offset.
        return 0x138;
    }

    /**
     * Address of gMonPaletteTable.
     */
    public int gMonPaletteTable()
    {
        if (version.isReBuild())
        {
            return sizeComparator.getMonPaletteTable();
        }
        else
        {
            return rom.readPointer(gMonPaletteTablePtr());
        }
    }

    /**
     * Address of gMonPaletteTable pointer.
     */
    public int gMonPaletteTablePtr()
    {
        switch (version)
        {
            case BPEE: return calcMultiPointer(0x000130, 0x06E758, 0x06E77C, 0x06E7F0, 0x0B5FD4);

            case BPRE: return calcMultiPointer(0x000130, 0x04410C, 0x044130, 0x0441A4, 0x0839C0);
            case BPGE: return calcMultiPointer(0x000130, 0x04410C, 0x044130, 0x0441A4, 0x083994);

            case BPRE_REV1: return calcMultiPointer(0x000130, 0x044120, 0x044144, 0x0441B8, 0x0839D4);
            case BPGE_REV1: return calcMultiPointer(0x000130, 0x044120, 0x044144, 0x0441B8, 0x0839A8);

            case AXVE: return calcMultiPointer(0x040954, 0x040978, 0x0409EC, 0x085B80, 0x091A40);
            case AXVE_REV1:
            case AXVE_REV2: return calcMultiPointer(0x040974, 0x040998, 0x040A0C, 0x085BA0, 0x091A60);
            case AXPE: return calcMultiPointer(0x040954, 0x040978, 0x0409EC, 0x085B80, 0x0AE9E8);
            case AXPE_REV1:
            case AXPE_REV2: return calcMultiPointer(0x040974, 0x040998, 0x040A0C, 0x085BA0, 0x0AEA08);
            case BPES:
            case BPRF:
            case BPRS: break;
        }

        // Fallback 0x130 matches the first BPEE and BPRE/BPGE offset.
        return 0x130;
    }

    /**
     * Same split as gMonPaletteTable: sizeComparator for rebuilt ROMs, otherwise one read through
     * gMonShinyPaletteTablePtr.
     */
    public int gMonShinyPaletteTable()
    {
        if (version.isReBuild())
        {
            return sizeComparator.getMonShinyPaletteTable();
        }
        else
        {
            return rom.readPointer(gMonShinyPaletteTablePtr());
        }
    }

    /**
     * AXVE/AXPE builds pass two offsets and the others three; the fallback 0x134 matches the first
     * offset of the BPEE and BPRE/BPGE cases.
     */
    public int gMonShinyPaletteTablePtr()
    {
        switch (version)
        {
            case BPEE: return calcMultiPointer(0x000134, 0x06E790, 0x06E800);
            case BPRE: return calcMultiPointer(0x000134, 0x044144, 0x0441B4);
            case BPGE: return calcMultiPointer(0x000134, 0x044140, 0x0441B0);
            case BPRE_REV1:
            case BPGE_REV1: return calcMultiPointer(0x000134, 0x044158, 0x0441C8);
            case AXVE:
            case AXPE: return calcMultiPointer(0x04098C, 0x0409FC);
            case AXVE_REV1:
            case AXVE_REV2:
            case AXPE_REV1:
            case AXPE_REV2: return calcMultiPointer(0x0409AC, 0x040A1C);
            case BPES:
            case BPRF:
            case BPRS: break;
        }

        return 0x134;
    }

    /**
     * Covers only BPEE, BPRE, BPGE and their REV1 builds. AXVE/AXPE builds are handled by
     * gMoveDescriptions, each method returns 0 for the other's versions, and BPES, BPRF and BPRS
     * get 0 from both.
     */
    public int gMoveDescriptionPointers()
    {
        switch (version)
        {
            case BPEE:
                return rom.readPointer(0x1C3EFC);
            case BPRE:
                return rom.readPointer(0x0E5440);
            case BPRE_REV1:
                return rom.readPointer(0x0E5454);
            case BPGE:
                return rom.readPointer(0x0E5418);
            case BPGE_REV1:
                return rom.readPointer(0x0E542C);
            default:
                break;
        }
        return 0;
    }

    /**
     * Counterpart of gMoveDescriptionPointers for AXVE/AXPE builds only. All REV1 and REV2 builds
     * share 0x0A04B4, 0x20 past the original.
     */
    public int gMoveDescriptions()
    {
        switch (version)
        {
            case AXVE:
            case AXPE:
                return rom.readPointer(0x0A0494);
            case AXVE_REV1:
            case AXVE_REV2:
            case AXPE_REV1:
            case AXPE_REV2:
                return rom.readPointer(0x0A04B4);
            default:
            	break;
        }
        return 0;
    }
}
