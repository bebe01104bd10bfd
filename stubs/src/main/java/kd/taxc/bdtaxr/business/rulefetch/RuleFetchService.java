// Stand-in for the tax base module's rule-fetch result service (interface).
package kd.taxc.bdtaxr.business.rulefetch;

import java.util.Map;

import kd.taxc.bdtaxr.common.dto.rulefetch.RuleFetchMainDto;

public interface RuleFetchService {

    RuleFetchMainDto queryAllMainDataFromDb(RuleFetchMainDto ruleFetchMainDto);

    RuleFetchMainDto mergeData(RuleFetchMainDto ruleFetchMainDto, RuleFetchMainDto ruleFetchMainDtoDb);

    long saveFetchResult(RuleFetchMainDto ruleFetchMainDto, boolean reGetData);

    long addCellData(RuleFetchMainDto ruleFetchMainDto);

    void delRuleFetchData(Long ruleFetchMainId);

    void saveRuleFetchAdjustData(Map<String, String> adjustData, String adjustExplain);
}
