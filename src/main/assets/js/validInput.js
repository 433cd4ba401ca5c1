// Input checks used by CommonUtils.validateInput through JsUtils.
// type: 0x100 password, 0x10 mobile, 0x1 user name, 0x10000 SMS code.
function weightedLength(s) {
    var n = 0;
    for (var i = 0; i < s.length; i++) {
        n += s.charCodeAt(i) < 0x12b ? 1 : 2;
    }
    return n;
}

function validInput(type, value) {
    var s = value == null ? "" : String(value);
    switch (Number(type)) {
    case 0x100:
        return s.length >= 6 && s.length <= 20 && /^[A-Za-z0-9]+$/.test(s)
            && !/^\d+$/.test(s) && !/^[a-z]+$/.test(s) && !/^[A-Z]+$/.test(s);
    case 0x10:
        return /^1\d{10}$/.test(s);
    case 0x1:
        var t = s.trim();
        return t.length > 0 && !/[^a-zA-Z0-9_\u4e00-\u9fa5]/.test(t)
            && t.replace(/[\u4e00-\u9fa5]/g, "aa").length >= 4 && weightedLength(t) <= 20;
    case 0x10000:
        return /^[0-9]+$/.test(s);
    default:
        return true;
    }
}
