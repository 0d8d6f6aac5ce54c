/*
 * The page's side of the patcher screen. The screen calls setCreatorMode, isCreatorMode,
 * setSelectPatchType, CrcSettings and doMakeFile; the page reads the chosen files from the
 * addresses the screen serves (http://app.poketools/rom, patch, rom1, rom2), builds the patched
 * ROM (or, in creator mode, the patch) and offers it as a download, which the screen saves as the
 * output file. Failures go to Android.showToast.
 */
var creatorMode = false;
var selectedPatchType = 'ips';

function isCreatorMode() {
    return creatorMode;
}

function setCreatorMode(mode) {
    creatorMode = mode;
}

function setSelectPatchType(type) {
    selectedPatchType = type;
}

function loadFile(type, callback) {
    var request = new XMLHttpRequest();
    request.open('GET', 'http://app.poketools/' + type, true);
    request.responseType = 'arraybuffer';
    request.onload = function () {
        callback(new Uint8Array(request.response));
    };
    request.onerror = function () {
        Android.showToast('读取文件失败');
    };
    request.send();
}

/** The last part of the path the screen gives for a chosen file. */
function selectedName(type) {
    var path = String(Android.getSelectedFileName(type));
    return path.substring(path.lastIndexOf('/') + 1);
}

function offerDownload(bytes, name) {
    var link = document.createElement('a');
    link.href = URL.createObjectURL(new Blob([bytes], {type: 'application/octet-stream'}));
    link.download = name;
    link.click();
}

function makeAndOffer(make, name) {
    var result;
    try {
        result = make();
    } catch (e) {
        Android.showToast(e.message);
        return;
    }
    offerDownload(result, name);
}

function doMakeFile() {
    if (creatorMode) {
        var type = selectedPatchType, name = selectedName('rom2');
        loadFile('rom1', function (original) {
            loadFile('rom2', function (modified) {
                makeAndOffer(function () {
                    return PatchFormats[type].create(original, modified, name);
                }, name.replace(/\.[^.]*$/, '') + '.' + type);
            });
        });
    } else {
        loadFile('rom', function (rom) {
            loadFile('patch', function (patch) {
                makeAndOffer(function () {
                    return applyPatch(rom, patch);
                }, selectedName('rom'));
            });
        });
    }
}

console.log('my_utils.js loaded');
